/*
 * Adds no behaviour of its own: all bitmap handling is BitmapImageViewTarget's, on the icon view
 * passed to the constructor.
 */
package unnamed;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/** Glide target that shows the local file's art (decoded by MediaArtDecoder) in its row's icon. */
class ThumbnailLoadListener extends BitmapImageViewTarget {

    ThumbnailLoadListener(ImageSourceAdapter adapter, ImageView iconView, ImageSourceAdapter.ItemViewHolder holder) {
        super(iconView);
    }
}
