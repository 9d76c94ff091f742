/*
 * Draws one filled circle that keeps growing from 40% to the full half-size of the view while
 * fading to transparent; a repeating animator drives fraction and redraws every frame. Nothing
 * moves until startAnimator is called, and detaching the view cancels the animation.
 */
package com.jalralin.baseutils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A hint circle that pulses (grows and fades) to draw the eye to what lies under it.
 */
public class AnimCircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animation progress in [0, 1]: 0 draws a small opaque circle, 1 a full-size invisible one.
     */
    private float fraction;
    private ValueAnimator animator;

    public AnimCircleView(Context context) {
        this(context, null);
    }

    public AnimCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF2B64);
    }

    public void startAnimator() {
        // Repeated calls while it runs keep the single animator instead of starting another.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Cancelled so the endless animator stops invalidating a detached view; after
            // reattaching, startAnimator must be called again.
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (255 * (1f - fraction)));
        // The radius runs from 40% to 100% of half the shorter side: at fraction 0.5 on a
        // 100-pixel view it is 50 * 0.7 = 35, with alpha 127.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (0.4f + 0.6f * fraction), paint);
    }
}
