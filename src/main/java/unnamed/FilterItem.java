/*
 * Describes one list entry: its display name and colour, the FilterParams it applies, and optional
 * glitch or store-pack data. setGlitch and setPackage fill the kind-specific fields. The lock key
 * is read from the params, while the paid flag comes either from setGlitch or from the pack's
 * activeType.
 */
package unnamed;

/**
 * One entry of a filter or glitch list: its name and colour in the list, the params it applies,
 * and, for a filter of a store pack, the pack and the file the filter comes from.
 */
public class FilterItem {
    private String name;
    private int color;
    /**
     * This starts as a fresh instance so that getPackageId has params to read. The three-argument
     * constructor or setParams must not replace it with null.
     */
    private FilterParams params = new FilterParams();
    /**
     * The store pack (a FilterItem2) for a downloadable filter, else null.
     */
    private BaseMusicInfo pack;
    private String groupName;
    private String fileName;
    private int index;
    private String remoteUrl;
    private String thumbPath;
    private String effectName;
    private boolean paid;
    private boolean newMark;
    private boolean reversed;
    private boolean randomStrength;
    /**
     * The strength starts at 100 unless it is changed.
     */
    private int defaultProgress = 100;
    private int itemType;

    /**
     * This leaves the name null, the colour 0 and the item type 0.
     */
    public FilterItem() {
    }

    public FilterItem(String name, int color, FilterParams params) {
        this.name = name;
        this.color = color;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public FilterParams getParams() {
        return params;
    }

    public void setParams(FilterParams params) {
        this.params = params;
    }

    public BaseMusicInfo getPackage() {
        return pack;
    }

    /**
     * The pack's key, which groups the list.
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * The filter's file number in its pack, as text.
     */
    public String getFileName() {
        return fileName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Where the filter's file is downloaded from; null for a built-in filter.
     */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * The glitch's name in the preset list, which also names its "NewMark_" flag.
     */
    public String getEffectName() {
        return effectName;
    }

    /**
     * Needs Pro or an unlock of its pack.
     */
    public boolean isPaid() {
        return paid;
    }

    /**
     * The lock key of the item, null for one only Pro unlocks.
     */
    public String getPackageId() {
        // The key is taken from the params, not from the pack, so it follows any setParams call.
        return params.getUnlockName();
    }

    public boolean isNew() {
        return newMark;
    }

    /**
     * The strength is shown around the middle, 50 as 0.
     */
    public boolean isReversed() {
        return reversed;
    }

    /**
     * Each pick gets a new strength instead of the stored one.
     */
    public boolean isRandomStrength() {
        return randomStrength;
    }

    public int getDefaultProgress() {
        return defaultProgress;
    }

    /**
     * Integer.MAX_VALUE for the entry that opens the store.
     */
    public int getItemType() {
        return itemType;
    }

    /**
     * Only the name and the paid flag change here. The pack fields keep their values.
     */
    public void setGlitch(String effectName, boolean paid) {
        this.effectName = effectName;
        this.paid = paid;
    }

    /**
     * Makes this the filter with the given file number of a store pack.
     */
    public void setPackage(BaseMusicInfo pack, int index, String remoteUrl, String thumbPath) {
        this.pack = pack;
        // The name is copied once, so later changes to pack.name do not reach groupName.
        this.groupName = pack.name;
        this.index = index;
        // For example, index 3 gives the file name "3".
        this.fileName = String.valueOf(index);
        this.remoteUrl = remoteUrl;
        this.thumbPath = thumbPath;
        // Any activeType other than 0 or -1 marks the item as paid. For example, 1 means paid and
        // 0 means free.
        this.paid = pack.activeType != 0 && pack.activeType != -1;
    }
}
