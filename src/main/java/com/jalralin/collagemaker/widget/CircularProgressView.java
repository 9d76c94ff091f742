/*
 * Draws a progress ring sized to the view's shorter side and centred in it, or a turning spinner
 * arc. setProgress clamps the value and redraws. When the view is animated and progress is 0,
 * onDraw asks for the next animation frame on every pass, so the spinner keeps going until
 * progress rises above 0 or animation is turned off.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top to progress / 100. While animated and no progress has
 * come yet, a quarter arc turns round instead, so the view also serves as a plain busy spinner.
 */
public class CircularProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private boolean animated = true;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so -5 is stored as 0 and 150 as 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Back to 0, spinning again if animated.
     */
    public void reset() {
        setProgress(0);
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a twelfth of the side but never under 2 px: a 120 px view gets 10 px, an
        // 18 px view gets 2 px.
        float stroke = Math.max(2f, size / 12f);
        // The ring's box is inset by the stroke width on every side, so the stroke stays inside
        // the square.
        ring.set(stroke, stroke, size - stroke, size - stroke);
        // Shifts the square to the middle of a view that is not square: 200x100 gives size 100 and
        // a shift of 50 px to the right.
        ring.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x40FFFFFF);
        canvas.drawOval(ring, paint);
        paint.setColor(0xFFFF2B64);
        // The spinner shows only for exactly 0 with animation on; with animation off, 0 draws no
        // arc over the background ring.
        if (progress == 0 && animated) {
            // One turn a second.
            float start = (SystemClock.uptimeMillis() % 1000L) * 0.36f;
            canvas.drawArc(ring, start, 90f, false, paint);
            // Asks for another frame every time the spinner is drawn; this is what keeps it
            // turning.
            postInvalidateOnAnimation();
        } else {
            // -90 degrees is the top of the ring, and each percent is 3.6 degrees, so 50 sweeps
            // 180 degrees to the bottom.
            canvas.drawArc(ring, -90f, 3.6f * progress, false, paint);
        }
    }
}
