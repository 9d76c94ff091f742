/*
 * Custom-draws a horizontal track, a filled part up to the thumb, the thumb, and a round value
 * bubble above it. progress is a float in 0..max and getProgress rounds it for display and for the
 * listener. A touch down shows the bubble at once; the release starts an ObjectAnimator that fades
 * bubbleAlpha to 0 through setBubbleAlpha, with BubbleSeekBarAnimationListener attached. The
 * listener hears start, change and stop during drags, and change plus stop with fromUser false
 * from setProgress.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

import unnamed.DensityUtils;

/**
 * A seek bar from 0 to max (attribute bsbMax, default 100; start value bsbProgress) that shows its value in a bubble above
 * the thumb while dragged; the bubble fades out after release. setProgress tells the listener as a
 * change not from the user.
 */
public class BubbleSeekBar extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void onStartTracking(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void onStopTracking(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At least 1, so the divisions by max in onDraw and onTouchEvent never divide by zero.
     */
    private final float max;
    private final float thumbRadius;
    private final float trackHeight;
    private final float bubbleRadius;
    /**
     * Always kept within 0..max by the constructor, setProgress and onTouchEvent.
     */
    private float progress;
    private float bubbleAlpha;
    private OnProgressChangedListener listener;
    /**
     * Package-visible, so other classes in this package can read or set it; when true, a release
     * starts no fade.
     */
    boolean bubbleAlwaysShown;
    /**
     * Set to true when the fade starts; this class never sets it back.
     */
    boolean animating;

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleSeekBar);
        max = Math.max(1, a.getInt(R.styleable.BubbleSeekBar_bsbMax, 100));
        // An XML start value outside the range is clamped: 150 with max 100 starts at 100.
        progress = Math.max(0, Math.min(max, a.getInt(R.styleable.BubbleSeekBar_bsbProgress, 0)));
        bubbleAlwaysShown = a.getBoolean(R.styleable.BubbleSeekBar_bsbAlwaysShowBubble, false);
        a.recycle();
        thumbRadius = DensityUtils.dpToPx(context, 8);
        trackHeight = DensityUtils.dpToPx(context, 3);
        bubbleRadius = DensityUtils.dpToPx(context, 14);
        // An always-shown bubble starts fully visible; otherwise it stays hidden until touched.
        bubbleAlpha = bubbleAlwaysShown ? 1f : 0f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.spToPx(context, 11));
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        // 42.5 rounds to 43, 42.4 to 42.
        return Math.round(progress);
    }

    public void setProgress(float progress) {
        // Both callbacks fire with fromUser false, even when the value did not change.
        this.progress = Math.max(0, Math.min(max, progress));
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), this.progress, false);
            listener.onStopTracking(this, getProgress(), this.progress, false);
        }
        invalidate();
    }

    /** Used by the bubble's fade animation. */
    public void setBubbleAlpha(float alpha) {
        bubbleAlpha = alpha;
        invalidate();
    }

    /**
     * Sets the alpha without invalidate, so the bubble goes only at the next redraw.
     */
    void hideBubble() {
        bubbleAlpha = 0f;
    }

    /**
     * The track is inset by the thumb radius so the thumb is not cut off at either end.
     */
    private float trackLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    /**
     * At least 1 px, so a view still unmeasured does not lead to a division by zero.
     */
    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - thumbRadius - trackLeft());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for room for the bubble's diameter plus the thumb's diameter plus padding;
        // resolveSize lets an exact or smaller parent limit win.
        int height = (int) (bubbleRadius * 2 + thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb sits at the bottom, with the bubble space above it.
        float cy = getHeight() - getPaddingBottom() - thumbRadius;
        // On a 300 px track with progress 25 of 100, the thumb is 75 px from the track's left end.
        float x = trackLeft() + trackWidth() * progress / max;
        paint.setColor(0xFF555555);
        canvas.drawRect(trackLeft(), cy - trackHeight / 2, trackLeft() + trackWidth(), cy + trackHeight / 2, paint);
        // The filled part, the thumb and the bubble all use this color.
        paint.setColor(getResources().getColor(R.color.gd));
        canvas.drawRect(trackLeft(), cy - trackHeight / 2, x, cy + trackHeight / 2, paint);
        canvas.drawCircle(x, cy, thumbRadius, paint);
        if (bubbleAlpha > 0) {
            float by = cy - thumbRadius - bubbleRadius;
            // Changes only the paint's alpha, so the bubble has the fill color at the bubble's
            // fade level.
            paint.setAlpha((int) (255 * bubbleAlpha));
            canvas.drawCircle(x, by, bubbleRadius, paint);
            // setColor replaces the alpha too, so it is set again on the next line for the text.
            paint.setColor(0xFFFFFFFF);
            paint.setAlpha((int) (255 * bubbleAlpha));
            // Subtracting half of descent plus ascent centres the digits vertically on the
            // bubble's middle.
            canvas.drawText(String.valueOf(getProgress()), x, by - (paint.descent() + paint.ascent()) / 2, paint);
            // Puts the alpha back to full; the next draw's setColor would also reset it.
            paint.setAlpha(255);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The touch x as a value: on a 300 px track starting at 20, x 170 gives 150 / 300 * 100 =
        // 50, clamped to 0..max.
        float value = Math.max(0, Math.min(max, (event.getX() - trackLeft()) / trackWidth() * max));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                bubbleAlpha = 1f;
                if (listener != null) {
                    listener.onStartTracking(this, getProgress(), progress);
                }
                // falls through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                // The listener hears only real changes, so a down on the current spot reports
                // nothing.
                if (value != progress) {
                    progress = value;
                    if (listener != null) {
                        listener.onProgressChanged(this, getProgress(), progress, true);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTracking(this, getProgress(), progress, true);
                }
                // An always-shown bubble stays; otherwise it fades out over 200 ms.
                if (!bubbleAlwaysShown) {
                    animating = true;
                    ObjectAnimator fade = ObjectAnimator.ofFloat(this, "bubbleAlpha", 1f, 0f).setDuration(200);
                    fade.addListener(new BubbleSeekBarAnimationListener(this));
                    fade.start();
                }
                return true;
        }
        // Any other action is also taken, so the view keeps the whole gesture.
        return true;
    }
}
