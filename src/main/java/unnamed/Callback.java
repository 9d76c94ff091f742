/*
 * The contract between an image tool presenter and its host view: besides class registration and
 * item callbacks, it exposes the GPU image view, sets the item view's software layer, shows edit
 * progress and closes fragments.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The view of an image tool panel (ImageBaseFragment) for its presenter P.
 */
public interface Callback<P extends BasePresenter> extends ClassRegistrar<P>, ItemCallback {
    void setItemViewSoftwareLayer(boolean forced);

    /** Shows the edit layout's progress view at the given percentage, from any thread. */
    void setEditLayoutHeight(int progress);

    GPUImageView getGpuImageView();

    /** Removes the given fragment, or pops the whole back stack when the class is null. */
    void openFragment(Class clazz);
}
