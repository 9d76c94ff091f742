/*
 * Shows a loaded resource in the wrapped ImageView by casting it to a Drawable; any other resource
 * type throws ClassCastException.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewDrawableTarget extends ImageViewTarget {
    public ImageViewDrawableTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setResource(Object resource) {
        Drawable drawable = (Drawable) resource;
        ((ImageView) view).setImageDrawable(drawable);
    }
}
