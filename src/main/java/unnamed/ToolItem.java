package unnamed;

/**
 * A tool of the adjust strip: its name and icon.
 */
public class ToolItem {
    private final int title;
    private final int icon;

    public ToolItem(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
