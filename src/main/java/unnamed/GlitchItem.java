/*
 * Plain data holder whose shorter constructors fill the gaps. Without a thumbnail, the icon is
 * used as the thumbnail. The FilterItem form leaves every id and resource at zero and eventName
 * null, and it is the only form that sets filterItem.
 */
package unnamed;

/**
 * A glitch preset of the camera strip and the editor's buttons (FilterPresets2), or the header
 * row of a locked colour filter in the unlock list. position is the adapter row it was last
 * bound to.
 */
public class GlitchItem {
    public final int id;
    public final int title;
    public final int iconRes;
    public final int thumbnailRes;
    public final String eventName;
    public final int color;
    public ResourceInfo resource;
    public FilterItem filterItem;
    public int position;

    public GlitchItem(int id, int title, int iconRes, int thumbnailRes, String eventName, int color) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.thumbnailRes = thumbnailRes;
        this.eventName = eventName;
        this.color = color;
    }

    public GlitchItem(int id, int title, int iconRes, String eventName, int color) {
        this(id, title, iconRes, iconRes, eventName, color);
    }

    /**
     * Same as the five-argument form, with resource attached.
     */
    public GlitchItem(int id, int title, int iconRes, String eventName, int color, ResourceInfo resource) {
        this(id, title, iconRes, iconRes, eventName, color);
        this.resource = resource;
    }

    public GlitchItem(FilterItem filterItem) {
        this(0, 0, 0, 0, null, 0);
        this.filterItem = filterItem;
    }
}
