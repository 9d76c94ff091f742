/*
 * An immutable value holder for one share target. Every field is set once in the constructor and
 * only read through the getters.
 */
package unnamed;

/**
 * One target of the result screen's share list: an id that stays the same across both lists, its
 * icon and label, and the package of the app it shares to ("other" and "" are not apps).
 */
public class ShareItem {
    private final int id;
    private final int iconResId;
    private final String label;
    /**
     * Check for the non-app values before using this to address an app.
     */
    private final String packageName;

    public ShareItem(int id, int iconResId, String label, String packageName) {
        this.id = id;
        this.iconResId = iconResId;
        this.label = label;
        this.packageName = packageName;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
