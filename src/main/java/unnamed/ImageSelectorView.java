/*
 * Declares the screen side of photo selection. The presenter pushes picks, counts and scroll
 * requests through it, and the screen answers questions about its current selection and mode.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The photo selection screen, as its gallery and presenter talk to it.
 */
public interface ImageSelectorView extends FolderToggleListener {

    void showImages(ArrayList<String> images, String defaultFolder);

    void startCamera(int cameraKey);

    void selectPhoto(String path);

    void onFolderSelected(String path);

    void addFolder(String newPath);

    void updateSelectedCount(int count);

    void setNextVisible(boolean visible);

    boolean isSelectionLocked();

    int getSelectionMode();

    int getSelectedCount();

    void updateSelection(ArrayList<String> selectList, String sourceTag);

    void onStatusChanged(String sourceTag);

    void scrollToPosition(int position);
}
