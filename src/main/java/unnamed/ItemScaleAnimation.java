/*
 * Animates a graphics item's scale from its current value to a target over 200 ms, re-posting
 * itself on the view each frame until done. The constructor captures the start scale, the item's
 * bounds center, the start time and the view's center. Each run() computes eased progress and
 * turns the frame's absolute scale into a step relative to the item's current scale. When
 * affectsItems is set, it also moves the item and every WarpPhotoItem toward the view center.
 */
package unnamed;

import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.WarpPhotoItem;

public class ItemScaleAnimation implements Runnable {
    private final Interpolator interpolator;
    protected final float centerX;
    protected final float centerY;
    protected final float startScale;
    protected final long startTime;
    protected final float targetScale;
    protected final View view;
    private boolean affectsItems;
    private BaseItem graphicsItem;
    private float pivotX;
    private float pivotY;

    public ItemScaleAnimation(View view, BaseItem item, float scaleFactor, boolean affectsItems) {
        float f = 0.0f;
        this.interpolator = new AccelerateDecelerateInterpolator();
        float currentScale = item.getScale();
        this.view = view;
        this.centerX = item.getBounds().centerX();
        this.centerY = item.getBounds().centerY();
        // Elapsed time is measured from construction, not from the first run, so a delayed first
        // frame starts part-way through the animation.
        this.startTime = System.currentTimeMillis();
        this.startScale = currentScale;
        this.targetScale = scaleFactor;
        this.affectsItems = false;
        this.graphicsItem = item;
        this.affectsItems = affectsItems;
        // The pivot is the view's center. With no view it stays 0, and run() then does nothing at
        // all.
        this.pivotX = view == null ? 0.0f : ((float) view.getWidth()) / 2.0f;
        if (view != null) {
            f = ((float) view.getHeight()) / 2.0f;
        }
        this.pivotY = f;
    }

    @Override
    public void run() {
        if (this.graphicsItem != null && this.view != null) {
            // animation runs for 200 ms
            float progress = Math.min(1.0f, ((float) (System.currentTimeMillis() - this.startTime)) * 1.0f / 200);
            float animationProgress = this.interpolator.getInterpolation(progress);
            float animationScale = StringUtils.interpolate(this.targetScale, this.startScale, animationProgress, this.startScale);
            // Dividing by the current scale turns this frame's absolute scale into a step from
            // where the item now is. For example, current 1.5 and frame value 2.0 give about
            // 1.333.
            float scale = animationScale / this.graphicsItem.getScale();
            RectF center = this.graphicsItem.getBounds();
            // move the item's center towards the view's center
            float dx = ((this.pivotX - this.centerX) * animationProgress) - (center.centerX() - this.centerX);
            float dy = ((this.pivotY - this.centerY) * animationProgress) - (center.centerY() - this.centerY);
            // Translation happens only with affectsItems. Otherwise the item just scales about its
            // starting center. Each WarpPhotoItem gets the same translation and scale twice:
            // through its own methods and on its matrix.
            if (this.affectsItems) {
                this.graphicsItem.translate(dx, dy);
                for (BaseItem other : ItemUtils.getItems()) {
                    if ((other instanceof WarpPhotoItem)) {
                        WarpPhotoItem warpPhotoItem = (WarpPhotoItem) other;
                        warpPhotoItem.translate(dx, dy);
                        warpPhotoItem.scale(scale, this.centerX, this.centerY);
                        warpPhotoItem.getMatrix().postTranslate(dx, dy);
                        warpPhotoItem.getMatrix().postScale(scale, scale, this.centerX, this.centerY);
                    }
                }
            }
            // Scaling is about the center captured at construction, not the item's current center.
            this.graphicsItem.scale(scale, this.centerX, this.centerY);
            this.view.invalidate();
            // Re-posts until eased progress reaches 1. Because raw progress is clamped by
            // Math.min, the final frame lands exactly on the target scale.
            if (animationProgress < 1.0f) {
                int sdkInt = Build.VERSION.SDK_INT;
                this.view.postOnAnimation(this);
            }
        }
    }
}
