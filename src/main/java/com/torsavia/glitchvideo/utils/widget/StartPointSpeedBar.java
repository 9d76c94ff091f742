/*
 * A horizontal slider whose thumb position is a fraction from 0 to 1, mapped linearly onto
 * minValue..maxValue. A fixed start point, currentValue, set from initialFraction, anchors the
 * coloured progress segment, which runs between that point and the thumb on whichever side the
 * thumb sits. Touches move the thumb through moveThumbTo and report fractionToValue of the new
 * position to OnValueChangeListener on moves and on release, bracketed by start and stop tracking
 * callbacks.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalralin.collagemaker.R;

import unnamed.DensityUtils;
import unnamed.ViewHelper;

public class StartPointSpeedBar extends View {

    public interface OnValueChangeListener {
        void onValueChanged(StartPointSpeedBar seekBar, double value, boolean fromUser);

        void onStartTrackingTouch(StartPointSpeedBar seekBar);

        void onStopTrackingTouch(StartPointSpeedBar seekBar);
    }

    private int paddingTop;
    private int paddingBottom;
    private int touchSlop;

    /**
     * True from down until up; selects pressedRadius for the thumb, which the constructor sets
     * equal to thumbRadius.
     */
    private boolean thumbEnlarged;

    private int progressColor = 0xfffe5722;
    private int trackColor = 0xffe3e3e3;
    private int highlightColor = 0xfffecf22;
    private int thumbColor = 0xfffe5722;

    private int markWidth;
    private int markHeight;

    private RectF trackRect;
    private RectF markRect;
    private float thumbRadius;
    private int pressedRadius;
    private float trackStroke;

    private OnValueChangeListener changeListener;
    private Paint paint;
    private TextPaint textPaint;
    private int textColor = 0xfffe5722;

    /**
     * Fraction where both the start point and the highlight mark sit; defaults to 0.5.
     */
    private float initialFraction;

    public StartPointSpeedBar(Context context) {
        this(context, null);
    }


    private double minValue;
    private double maxValue;
    private double value;
    private Context context;
    private float leftPadding;
    private float rightPadding;
    private int topOffset;
    private int trackTop;
    private boolean showHighlight;


    /**
     * Linear map from fraction to value: with min 0 and max 100, fraction 0.25 gives 25.
     */
    private double fractionToValue(double fraction) {
        return minValue + (maxValue - minValue) * fraction;
    }

    /**
     * Inverse of fractionToValue; a zero-width range returns 0 instead of dividing by zero. With
     * min -100 and max 100, value 0 gives 0.5.
     */
    private double valueToFraction(double value) {
        return 0 == maxValue - minValue ? 0 : (value - minValue) / (maxValue - minValue);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        changeListener = listener;
    }

    private String label;
    private boolean showLabel;
    private int labelColor = 0xffffffff;

    /**
     * Clearing labelVisible hides the label again unless showLabel is set.
     */
    void notifyStopTracking() {
        dragging = false;
        labelVisible = false;
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    private boolean labelVisible;

    /**
     * Sets dragging so later moves skip the touch-slop check, and labelVisible so onDraw shows the
     * label during the drag.
     */
    void notifyStartTracking() {
        dragging = true;
        labelVisible = true;
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        String labelStr = null;
        // The label is drawn when showLabel is set or while tracking, right-aligned against
        // rightPadding and roughly centred vertically using the font's full height.
        if (showLabel || labelVisible) {
            labelStr = label;
        }

        if (!TextUtils.isEmpty(labelStr)) {
            paint.setColor(labelColor);

            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            float newY = (getHeight() + fontTotalHeight / 2) / 2;
            float newX = getWidth() - rightPadding - textPaint.measureText(labelStr);

            canvas.drawText(labelStr, newX, newY, textPaint);
        }
        canvas.restore();

        // Draw the progress bar
        canvas.save();
        // Later drawing uses coordinates inside the thumb-height band; the shift applies the top
        // padding recorded by onMeasure.
        canvas.translate(0, trackTop + topOffset + paddingTop);

        // The track spans leftPadding to the width minus both paddings, which equals valueToX(1),
        // and is trackStroke thick around the band's centre line.
        trackRect.set(leftPadding, (height - trackStroke) * 0.5f,
                getWidth() - rightPadding - leftPadding,
                (height + trackStroke) * 0.5f);

        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, DensityUtils.dpToPx(context,6), DensityUtils.dpToPx(context,6), paint);

        // Ordering the ends keeps left below right. With width 440, leftPadding 20 and
        // rightPadding 0, valueToX(f) is 20 + 400f, so a start point at 0.5 and the thumb at 0.2
        // give a segment from 100 to 220.
        if (valueToX(valueToFraction(currentValue)) < valueToX(position)) {
            trackRect.left = valueToX(valueToFraction(currentValue));
            trackRect.right = valueToX(position);
        } else {
            trackRect.right = valueToX(valueToFraction(currentValue));
            trackRect.left = valueToX(position);
        }

        paint.setColor(progressColor);
        canvas.drawRoundRect(trackRect, DensityUtils.dpToPx(context,6), DensityUtils.dpToPx(context,6), paint);

        if (showHighlight) {
            // The mark is centred on the same x as valueToX(initialFraction), markWidth wide and
            // markHeight tall.
            markRect.set((getWidth() - leftPadding * 2 - rightPadding) * initialFraction - markWidth * 0.5f + leftPadding,
                    (height - markHeight) * 0.5f,
                    (getWidth() - leftPadding * 2 - rightPadding) * initialFraction + markWidth * 0.5f + leftPadding,
                    (height + markHeight) * 0.5f);
            paint.setColor(highlightColor);
            canvas.drawRect(markRect, paint);
        }

        // Draw the thumb
        paint.setColor(thumbColor);
        canvas.drawCircle(valueToX(position), height / 2, thumbEnlarged ? pressedRadius : thumbRadius, paint);
        String str = "thumb: " + fractionToValue(position);
        canvas.restore();
    }

    /**
     * Placeholder until the first down records the real pointer id.
     */
    private int activePointerId = 0xff;
    private boolean notifyOnMove = true;
    private float lastTouchX;

    /**
     * Takes a fraction, not a value; the usable width excludes leftPadding on both sides and
     * rightPadding once, matching moveThumbTo's divisor.
     */
    private float valueToX(double value) {
        return (float) (leftPadding + value * (getWidth() - leftPadding * 2 - rightPadding));
    }


    private boolean dragging;
    private float height;
    /**
     * Moves the thumb without notifying the listener. The value must map to a fraction from 0 to 1
     * inclusive: with min 0 and max 100, 150 gives 1.5 and throws. With min equal to max every
     * value maps to 0 and passes.
     */
    public void setValue(double value) {
        this.value = value;
        double fraction = valueToFraction(value);
        if (fraction > 1 || fraction < 0) {
            throw new IllegalArgumentException("Value should be in the middle of max and min value");
        }
        position = fraction;
        invalidate();
    }
    private double position = 0;

    private double currentValue;

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a width constraint the bar is 200 pixels wide; otherwise it takes the offered
        // size.
        int measuredWidth = 0xc8;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        }

        int measuredHeight = (int) height;
        // Height is the thumb diameter, capped by the offered size and then grown by the vertical
        // padding: radius 30 with an at-most 40 gives 40 plus padding. With an unspecified height
        // the padding is neither added nor recorded.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec)) + paddingTop + paddingBottom;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                thumbEnlarged = true;
                setPressed(true);
                invalidate();
                // Tracking starts on the down itself, so dragging is already true for the moves
                // that follow.
                notifyStartTracking();
                moveThumbTo(ev);

                if (getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while the thumb is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    moveThumbTo(ev);
                } else {
                    final float x = ev.getX(ev.findPointerIndex(activePointerId));
                    if (Math.abs(x - lastTouchX) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        notifyStartTracking();
                        moveThumbTo(ev);

                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                // Reported even when a move stayed inside the slop and left the thumb where it
                // was.
                if ((notifyOnMove) && (changeListener != null)) {
                    value = fractionToValue(position);
                    changeListener.onValueChanged(StartPointSpeedBar.this, value, true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    moveThumbTo(ev);
                    notifyStopTracking();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold should
                    // be interpreted as a tap-seek to that location.
                    notifyStartTracking();
                    moveThumbTo(ev);
                    notifyStopTracking();
                }

                invalidate();
                thumbEnlarged = false;
                invalidate();

                // Both paths report the final value once on release.
                if (changeListener != null) {
                    value = fractionToValue(position);
                    changeListener.onValueChanged(StartPointSpeedBar.this, value, true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // Cancel ends tracking but sends no final value.
                if (dragging) {
                    notifyStopTracking();
                    setPressed(false);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts which pointer went up from the action bits; if it was the tracked one,
                // tracking moves to the other of the first two pointers.
                final int index = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(index);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = index == 0 ? 1 : 0;
                    lastTouchX = ev.getX(newPointerIndex);
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The newest pointer takes over tracking, and its x becomes the slop reference.
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
                break;
            }
        }
        return true;
    }

    private void moveThumbTo(MotionEvent ev) {
        // The fraction is (x - leftPadding) over the usable width, clamped to 0..1: width 440 and
        // leftPadding 20 turn x = 120 into 0.25, and any x left of 20 into 0. A view no wider than
        // twice leftPadding always yields 0.
        final float x = ev.getX(ev.findPointerIndex(activePointerId));
        double position;
        if (getWidth() <= 2 * leftPadding) {
            position = 0;
        } else {
            position = Math.max(0, Math.min(1, Math.max(0, (x - leftPadding) / (getWidth() - 2 * leftPadding - rightPadding))));
        }
        this.position = position;
        invalidate();
        this.value = position;
    }

    public StartPointSpeedBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSpeedBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Attributes are read by index from styleable o; missing ones fall back to the defaults
        // given, such as range 0 to 100, initialFraction 0.5 and a 10dp thumb radius.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.o, defStyleAttr, 0);

        minValue = a.getFloat(2, 0);
        maxValue = a.getFloat(1, 100);
        initialFraction = a.getFloat(7, 0.5f);

        thumbRadius = (int) a.getDimension(11, DensityUtils.dpToPx(context, 10));
        // Track thickness defaults to 30% of the thumb radius.
        trackStroke = a.getDimension(5, (int) (thumbRadius * 0.3f));

        trackColor = a.getColor(3, trackColor);
        highlightColor = a.getColor(6, highlightColor);

        textColor = a.getColor(9, Color.WHITE);
        // labelColor is read before progressColor is overridden, so its fallback is the built-in
        // progress colour, not the styled one.
        labelColor = a.getColor(8, progressColor);
        progressColor = a.getColor(4, progressColor);
        thumbColor = a.getColor(10, thumbColor);
        showLabel = a.getBoolean(0, false);

        a.recycle();

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // The start point in value units: min 0, max 100 and initialFraction 0.5 give 50.
        currentValue = minValue + (maxValue - minValue) * initialFraction;
        height = thumbRadius * 2;
        pressedRadius = (int) (1f * thumbRadius);
        topOffset = DensityUtils.dpToPx(getContext(), 0);
        leftPadding = DensityUtils.dpToPx(getContext(), 20);
        trackTop = DensityUtils.dpToPx(getContext(), 0);
        markWidth = DensityUtils.dpToPx(getContext(), 4);
        markHeight = DensityUtils.dpToPx(getContext(), 8);
        DensityUtils.dpToPx(getContext(), 21);
        rightPadding = DensityUtils.dpToPx(getContext(), 0);

        trackRect = new RectF();
        markRect = new RectF();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(DensityUtils.spToPx(getContext(), 15));
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTypeface(ViewHelper.getMediumTypeface(getContext()));
        textPaint.setColor(textColor);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
