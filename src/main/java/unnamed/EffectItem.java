/*
 * Fixes the inherited type at 4 for every pattern and adds only a default flag and a thumbnail
 * resource; name and size pass through unchanged.
 */
package unnamed;

/**
 * A background pattern of the cut screen: its thumbnail, whether it is one of the defaults, and
 * the pattern file fetched from the store server (type 4, the background folder).
 */
public class EffectItem extends EffectInfo2 {
    public final boolean isDefault;
    public final int iconRes;

    public EffectItem(boolean isDefault, int iconRes, String fileName, int size) {
        super((byte) 4, fileName, size);
        this.isDefault = isDefault;
        this.iconRes = iconRes;
    }
}
