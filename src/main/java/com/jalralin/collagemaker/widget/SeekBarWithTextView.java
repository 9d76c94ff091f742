/*
 * Combines a seek bar with a value label in one horizontal layout, with an optional title and a
 * label that can slide along above the thumb. The constructor reads style attributes, then init
 * inflates one of four layouts and wires the bar's change callbacks. User drags go from the bar's
 * callback through updateText, the single OnValueChangeListener and, in thumb-following layouts,
 * updatePosition. Changes made in code go through setRange and setProgress, which refresh the
 * label without notifying the listener. The shown value is minValue plus the bar's progress, so
 * setRange must run before setProgress.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import unnamed.DensityUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SeekBarWithTextView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Receives drag callbacks. Start and stop come from the bar's touch tracking, and value
     * changes come only from user drags, with the value already offset by minValue.
     */
    public interface OnValueChangeListener {
        void onStopTracking(SeekBarWithTextView seek);

        void onValueChanged(SeekBarWithTextView seek, int value, boolean fromUser);

        void onStartTracking(SeekBarWithTextView seek);
    }

    /**
     * Upper end of the shown range. updateText uses it for the remaining and centered forms, while
     * the bar's own max is maxValue minus minValue.
     */
    private int maxValue = 100;
    /**
     * Added to the bar's progress to give getValue; it stays 0 until setRange is called.
     */
    private int minValue;
    private OnValueChangeListener listener;
    private boolean bigLayout;
    private boolean forwardTouch;
    private boolean showRemaining;
    private boolean showCentered;
    /**
     * Set by init for the big, medium and small layouts. When true, the label fades in on touch,
     * fades out on release and is moved over the thumb.
     */
    private boolean followThumb;
    private SeekBar seekBar;
    TextView valueText;

    private boolean hasTitle;
    private boolean mediumLayout;
    private boolean smallLayout;
    private String titleText;
    private float fTitleSize;
    private TextView titleView;

    public SeekBarWithTextView(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is passed unchanged, so its x is measured from this layout's left edge rather
        // than from the bar's.
        if (seekBar != null && forwardTouch) {
            // Forward all pointer events to the contained seek bar
            return seekBar.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // followThumb is fixed by init during construction, so the listener added here matches the
        // removal in onDetachedFromWindow.
        if (followThumb) {
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (followThumb) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Runs after every layout pass, so the label is placed once widths are known and again
        // whenever the bar is resized.
        updatePosition();
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hides the label over 100 ms. Fill-after holds it at zero alpha until the listener clears the
     * animation, and from then on the INVISIBLE visibility set below keeps it hidden.
     */
    private void fadeOut() {
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(100);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                SeekBarWithTextView.this.valueText.clearAnimation();
            }
        });
        valueText.startAnimation(alpha);
        valueText.setVisibility(View.INVISIBLE);
    }

    private void updateText() {
        // With maxValue 100 and a value of 30, remaining shows 70, centered shows 30 minus 50,
        // that is -20, and the plain form shows 30. The centered form halves maxValue, not the
        // span from minValue.
        if (showRemaining) {
            valueText.setText(String.valueOf(maxValue - getValue()));
        } else if (showCentered) {
            valueText.setText(String.valueOf(getValue() - (maxValue / 2)));
        } else {
            valueText.setText(String.valueOf(getValue()));
        }
    }

    /**
     * Centres the label over the thumb's share of the bar's inner track. With bar left 20, padding
     * 10 on each side and right 320, the track runs from 30 to 310. At progress 25 of max 100 the
     * centre is 30 + 280 * 25 / 100 = 100, and subtracting half of a 40 px label gives x 80. When
     * DensityUtils.isRtl is true, progress is counted from the other end: 75 of 100 gives 240, so
     * x is 220.
     */
    private void updatePosition() {
        if (seekBar.getMax() == 0) return;  // Avoid dividing by zero below
        int left = seekBar.getLeft();
        int seekBarMargin = seekBar.getPaddingLeft();
        int startText = left + seekBarMargin;
        int endText = seekBar.getRight() - seekBar.getPaddingRight();
        if (DensityUtils.isRtl(getContext())) {
            valueText.setX(startText + ((endText - startText) * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax()) - valueText.getWidth() / 2);
        } else {
            valueText.setX(startText + ((endText - startText) * seekBar.getProgress() / seekBar.getMax()) - valueText.getWidth() / 2);
        }
    }

    public void init(Context context) {
        // The first set flag wins, in the order big, medium, small. With none set, the plain
        // layout is used and the label never follows the thumb. Only big and medium turn on the
        // title.
        int layout;
        if (bigLayout) {
            hasTitle = true;
            followThumb = true;
            layout = R.layout.f6;
        } else if (mediumLayout) {
            hasTitle = true;
            followThumb = true;
            layout = R.layout.f5;
        } else if (smallLayout) {
            followThumb = true;
            layout = R.layout.f3;
        } else {
            layout = R.layout.f1;
        }
        // The layout is attached to this view, so the ids below are looked up among the inflated
        // children.
        LayoutInflater.from(context).inflate(layout, this, true);
        seekBar = findViewById(R.id.t0);

        valueText = findViewById(R.id.t1);
        // titleText is null when the attribute is absent, and fTitleSize is applied as raw pixels.
        if (hasTitle) {
            titleView = findViewById(R.id.yy);
            titleView.setText(titleText);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTitleSize);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code through setProgress or setRange returns here. Those paths
                // refresh the text themselves and never notify the listener.
                if (!fromUser) {
                    return;
                }
                updateText();
                if (listener != null) {
                    listener.onValueChanged(SeekBarWithTextView.this, getValue(), fromUser);
                }
                if (followThumb) {
                    updatePosition();
                }

            }

            // The label's view alpha is set to 1 so the fade-in runs from 0 to fully opaque;
            // fill-before makes the first frame start at alpha 0.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTracking(SeekBarWithTextView.this);
                }
                if (followThumb) {
                    valueText.setAlpha(1.0f);
                    final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(100);
                    alpha.setFillBefore(true);
                    alpha.setFillAfter(true);
                    alpha.setAnimationListener(new ShowFadeListener(SeekBarWithTextView.this));
                    valueText.startAnimation(alpha);
                    valueText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTracking(SeekBarWithTextView.this);
                }
                updateText();
                if (followThumb) {
                    fadeOut();
                }
            }
        });
    }

    public SeekBarWithTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, com.jalralin.collagemaker.R.styleable.m, defStyle, 0);
        // These indices must match the attribute order in R.styleable.m. The default title size of
        // 12 is taken as pixels, because the title uses COMPLEX_UNIT_PX.
        bigLayout = a.getBoolean(5, false);
        mediumLayout = a.getBoolean(2, false);
        smallLayout = a.getBoolean(1, false);
        forwardTouch = a.getBoolean(0, false);
        titleText = a.getString(3);
        fTitleSize = a.getDimension(4, 12.0f);
        a.recycle();
        // init must run after the flags are read, because they choose the layout and the label
        // behaviour.
        init(context);
    }

    /**
     * Takes effect at the next label refresh; showRemaining, when true, is checked first and takes
     * precedence.
     */
    public void setCentered(boolean centered) {
        showCentered = centered;
    }

    /**
     * For example, after setRange(-50, 50) the bar's max is 100, so a progress of 50 reads as 0.
     */
    public int getValue() {
        return minValue + seekBar.getProgress();
    }

    /**
     * Converts the value to a progress by subtracting minValue, and the bar clamps the result to
     * 0..max. The listener is not told, because the bar reports the change as not from the user.
     */
    public void setProgress(int value) {
        seekBar.setProgress(value - minValue);
        updateText();
        if (followThumb) {
            updatePosition();
        }
    }

    /**
     * Call this before setProgress, because setProgress subtracts minValue and is clamped against
     * this max. The label isn't moved here, and the listener isn't told.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        // The bar always starts at 0, so its max is the span: setRange(10, 50) gives max 40. A
        // span of 0 makes updatePosition return without moving the label.
        seekBar.setMax(max - min);
        updateText();
    }

    /**
     * Only one listener is kept. A new call replaces the old one, and null stops notifications.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
