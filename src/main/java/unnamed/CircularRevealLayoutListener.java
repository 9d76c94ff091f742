/*
 * Runs a one-shot circular reveal on a view once layout has given it a size. It is registered as a
 * global-layout callback. On the first pass where the view is measured and attached, it grows a
 * circle from the given centre, from radius 0 to the view's larger side, over revealDuration
 * milliseconds. It then unregisters itself.
 */
package unnamed;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;

final class CircularRevealLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View view;
    final int centerX;
    final int centerY;
    final long revealDuration;

    CircularRevealLayoutListener(View view, int centerX, int centerY, long revealDuration) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.revealDuration = revealDuration;
    }

    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver;
        Animator createCircularReveal;
        int i = Build.VERSION.SDK_INT;
        // Until the view has a nonzero size and is attached, the callback does nothing and stays
        // registered, so it tries again on the next layout pass.
        if (this.view.getWidth() > 0 && this.view.getHeight() > 0 && this.view.isAttachedToWindow()) {
            // The end radius is the larger side, for example 1920 for a 1080x1920 view.
            int max = Math.max(this.view.getWidth(), this.view.getHeight());
            createCircularReveal = ViewAnimationUtils.createCircularReveal(this.view, this.centerX, this.centerY, 0.0f, (float) max);
            createCircularReveal.setDuration(this.revealDuration);
            createCircularReveal.start();
            int i1 = Build.VERSION.SDK_INT;
            viewTreeObserver = this.view.getViewTreeObserver();
            // The listener is removed only after an animation has started, so the reveal runs
            // exactly once.
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }
}
