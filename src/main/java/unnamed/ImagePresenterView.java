/*
 * Declares what the photo editor screen offers its presenter on top of ItemCallback. This covers
 * managing tool fragments, opening a tool automatically, the image controls, and closing once the
 * photo is gone.
 */
package unnamed;

import android.os.Bundle;

/**
 * The photo editor screen as ImageEditPresenter sees it.
 */
public interface ImagePresenterView extends ItemCallback {
    /**
     * Adds the fragment into the editor's tool container unless one of its class is shown.
     */
    void showFragment(Class fragmentClass, Bundle bundle, boolean setTag, boolean addToBackStack,
                      boolean withAnimation);

    /**
     * Adds the fragment into the given container unless one of its class is shown.
     */
    void addFragment(Class fragmentClass, Bundle bundle, int containerId, boolean setTag,
                     boolean addToBackStack);

    /**
     * Closes the fragment of this class, or pops the whole back stack when it is null.
     */
    void removeFragment(Class fragmentClass);

    /**
     * True while a fragment of this class is in the editor.
     */
    boolean isFragmentShowing(Class fragmentClass);

    /**
     * Opens the tool a store link or the previous screen asked for, once the photo is loaded.
     */
    void showAutoFragment();

    /**
     * Shows or hides the controls over the photo.
     */
    void setImageControlsVisible(boolean visible);

    /**
     * The photo can no longer be edited: the editor closes.
     */
    void onImageDeleted();
}
