/*
 * Keeps two helper views in step with Glide's load: a start shows progress, a failure swaps it for
 * retry, and success hides both. Each handler calls the superclass first, so the image view itself
 * still receives the placeholder, error and final drawables.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

/**
 * Glide target for a store image: progressView shows while it loads, retryView when it fails, and
 * a tap on retryView loads url again. Either view may be null.
 */
public class ImageLoadCallback extends GlideDrawableImageViewTarget {
    private final View progressView;
    private final View retryView;
    private final String url;

    public ImageLoadCallback(ImageView imageView, View progressView, View retryView, String url) {
        super(imageView);
        this.progressView = progressView;
        this.retryView = retryView;
        this.url = url;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        ViewHelper.setVisibleOrGone(progressView, true);
        ViewHelper.setVisibleOrGone(retryView, false);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        ViewHelper.setVisibleOrGone(progressView, false);
        ViewHelper.setVisibleOrGone(retryView, true);
        if (retryView != null) {
            // The listener clears itself on tap, so a double tap cannot start two loads; the next
            // failure sets it again.
            retryView.setOnClickListener(v -> {
                v.setOnClickListener(null);
                // Loads into this same target, so the retry goes through these callbacks again and
                // shows progress.
                Glide.with(getView().getContext()).load(url).into(this);
            });
        }
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        ViewHelper.setVisibleOrGone(progressView, false);
        ViewHelper.setVisibleOrGone(retryView, false);
    }
}
