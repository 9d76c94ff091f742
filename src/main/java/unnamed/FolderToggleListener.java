/*
 * Reports a folder list toggle; shown is true when the list opens.
 */
package unnamed;

/**
 * Told when the gallery's folder list opens or closes.
 */
public interface FolderToggleListener {
    void onFoldersToggled(boolean shown);
}
