/*
 * Holds one folder row: the path, entry count and cover picture are fixed at construction, and the
 * checked flag is the only state that changes.
 */
package unnamed;

/**
 * A media folder in the folder list: its path, how many entries it has, the picture shown for
 * it, and whether it is checked (visited).
 */
public class FolderInfo {
    private final String path;
    private final int count;
    private final String coverPath;
    /**
     * Starts false; only setChecked changes it.
     */
    private boolean checked;

    public FolderInfo(String path, int count, String coverPath) {
        this.path = path;
        this.count = count;
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
