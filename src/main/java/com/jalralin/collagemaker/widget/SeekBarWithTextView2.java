/*
 * Extends the seek-bar-with-label control with a levels mode, which adds a select button, a
 * swappable pair of labels and icons, and a slide-in panel for switching between them. The
 * constructor reads mode, title flag, title text and title size, and then init inflates one of
 * five layouts, finds that mode's views and routes their clicks to onClick. Drags go through the
 * bar's callback to updateText, every registered value listener and, in thumb-following modes,
 * updatePosition. onClick keeps the levels state in order, selected and the panel's visibility,
 * and reports it to mode and action listeners.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SeekBarWithTextView2 extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener,  View.OnClickListener {

    public interface OnActionListener {
        void onAction();
    }
    
    public interface OnModeChangeListener {
        void onModeChanged(int mode);
    }

    
    public interface OnValueChangeListener {
        void onStopTracking(SeekBarWithTextView2 seek);

        void onValueChanged(SeekBarWithTextView2 seek, int value, boolean fromUser);

        void onStartTracking(SeekBarWithTextView2 seek);
    }

    // Layout modes read from the view's "mode" attribute
    private static final int MODE_SMALL = 1;
    private static final int MODE_MEDIUM = 2;
    private static final int MODE_LARGE = 3;
    private static final int MODE_LEVELS = 4;

    private int maxValue = 100;
    private int minValue;
    /**
     * Listeners run in the order they were added. addValueListener skips nulls and duplicates, and
     * removeValueListener(null) empties the list.
     */
    private final List<OnValueChangeListener> valueListeners= Collections.synchronizedList(new ArrayList<OnValueChangeListener>());
    private final List<OnActionListener> actionListeners= Collections.synchronizedList(new ArrayList<OnActionListener>());
    private final List<OnModeChangeListener> modeListeners= Collections.synchronizedList(new ArrayList<OnModeChangeListener>());
    
    private boolean showRemaining;
    private boolean showCentered;
    private boolean followThumb;
    private SeekBar seekBar;
    TextView valueText;

    private boolean hasTitle;
    private float fTitleSize;
    private TextView titleView;
    /**
     * Read from attribute 0. Any value other than 1 to 4, including the default 0, selects the
     * plain layout.
     */
    private int mode;
    
    private AppCompatImageView selectButton;
    private TextView toggleLabel;
    private AppCompatImageView leftIcon;
    private View panel;
    
    private int iconA;
    private int iconB;
    private int labelA;
    private int labelB;

    /**
     * Toggled by the select button. While it is true and keepOpen is false, the levels panel
     * cannot be opened.
     */
    private boolean selected;
    private boolean keepOpen;
    /**
     * Chooses which label and icon pair is active: 0 puts labelA on the toggle and shows iconA,
     * and 1 swaps them. Mode listeners receive this value.
     */
    private int order;

    private AppCompatImageView toggleIcon;
    /**
     * Gates the levels panel. When false, the panel never opens and the select button skips the
     * order reset.
     */
    private boolean panelEnabled = true;

    private String titleString;

    public SeekBarWithTextView2(Context context) {
        this(context, null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // followThumb is set only in init during construction, so this add and the removal on
        // detach see the same value.
        if (followThumb)
            getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            // Tapping the panel flips the order. Going from 0 to 1 puts labelA on the title,
            // labelB on the toggle and iconB on the icon, and going from 1 to 0 reverses this. The
            // panel then closes and each mode listener gets the new order.
            case R.id.nl:
                if (mode == MODE_LEVELS) {
                    order = (order != 0) ? 0 : 1;
                    ViewHelper.setTextResId(titleView, order == 0 ? labelB : labelA);
                    ViewHelper.setTextResId(toggleLabel, order == 0 ? labelA : labelB);
                    if (leftIcon != null) {
                        leftIcon.setImageResource(order == 0 ? iconA : iconB);
                    }
                    setPanelVisible(false);
                    for (OnModeChangeListener listener : modeListeners) {
                        if (listener != null) {
                            listener.onModeChanged(order);
                        }
                    }
                }
                break;
            // The select button toggles selected. With the panel enabled and keepOpen false, the
            // levels state returns to order 0 and the toggle icon is hidden while selected; mode
            // listeners are not told of this reset. Action listeners are called after the button's
            // selected state is updated.
            case R.id.f5:
                if (mode == MODE_LEVELS && selectButton != null) {
                    selected = !selected;
                    if ( panelEnabled && !keepOpen ) {
                        order = 0;
                        ViewHelper.setVisibleOrGone(toggleIcon, !selected);
                        ViewHelper.setTextResId(toggleLabel, labelA);
                        if (leftIcon != null) {
                            leftIcon.setImageResource(iconA);
                        }
                        ViewHelper.setTextResId(titleView, labelB);
                        setPanelVisible(false);
                    } else {
                        setPanelVisible(false);
                    }
                    selectButton.setSelected(selected);
                    for (OnActionListener listener : actionListeners) {
                        if (listener != null) {
                            listener.onAction();
                        }
                    }
                }
                break;
            // Tapping the levels row opens the panel with a slide-up or closes it with a
            // slide-down. This only works in levels mode, while the panel is enabled and the
            // control is unselected or kept open.
            case R.id.nm:
                if ( panelEnabled &&  mode == MODE_LEVELS && 
                        (!selected || keepOpen) ) {
                    final boolean panelShown = ViewHelper.isViewShown(panel);
                    if (!panelShown) {
                        setPanelVisible(true);
                        Animation animation = AnimationUtils.loadAnimation(getContext(),
                                R.anim.push_up_in);
                        panel.startAnimation(animation);
                    } else {
                            Animation animation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.push_down_out);
                            // The panel is hidden only when the slide-down ends, so the animation
                            // stays visible while it plays.
                            animation.setAnimationListener(new AnimationHelper.EmptyAnimationListener(){
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    setPanelVisible(false);
                                }
                            });
                            panel.startAnimation(animation);
                    }
                }
                break;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (followThumb)
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        updatePosition();
    }

    public SeekBarWithTextView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fades the label out over 100 ms. Visibility becomes INVISIBLE at once, and clearing the
     * animation at the end leaves the label hidden by that visibility.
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
                valueText.clearAnimation();
            }
        });
        valueText.startAnimation(alpha);
        valueText.setVisibility(View.INVISIBLE);
    }

    /**
     * This class never reassigns minValue or maxValue, so they stay 0 and 100 and the value equals
     * the progress. A value of 30 shows 70 when remaining, -20 when centered and 30 otherwise.
     */
    private void updateText() {
        if (showRemaining) {
            valueText.setText(String.valueOf(maxValue - getValue()));
        } else if (showCentered) {
            valueText.setText(String.valueOf(getValue() - (maxValue / 2)));
        } else {
            valueText.setText(String.valueOf(getValue()));
        }
    }

    /**
     * Centres the label over the progress share of the padded track, mirrored when
     * DensityUtils.isRtl is true. For a 300 px track starting at 30 with progress 50 of 100, the
     * centre is 180, so a 40 px label starts at 160.
     */
    private void updatePosition() {
        if (seekBar.getMax() == 0) return;  // Avoid dividing by zero below
        int left = seekBar.getLeft();
        int seekBarMargin = seekBar.getPaddingLeft();
        int startText = left + seekBarMargin;
        int endText = seekBar.getRight() - seekBar.getPaddingRight();
        if (DensityUtils.isRtl(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                valueText.setX(startText + ((endText - startText) * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax()) - valueText.getWidth() / 2);
            } else {
                valueText.setX(startText + ((endText - startText) * (seekBar.getMax() - seekBar.getProgress()) / seekBar.getMax()) - valueText.getWidth() / 2);
            }
        } else {
            valueText.setX(startText + ((endText - startText) * seekBar.getProgress() / seekBar.getMax()) - valueText.getWidth() / 2);
        }
    }

    public void init(Context context) {
        // Large and medium turn on the title and the thumb-following label, and small turns on
        // only the following label. Levels and the default keep the label fixed. hasTitle can also
        // come from the attribute, so the title can appear in any mode.
        int layout;
        if (mode == MODE_LARGE) {
            hasTitle = true;
            followThumb = true;
            layout = R.layout.f6;
        } else if (mode == MODE_MEDIUM) {
            hasTitle = true;
            followThumb = true;
            layout = R.layout.f5;
        } else if (mode == MODE_SMALL) {
            followThumb = true;
            layout = R.layout.f4;
        } else if ( mode == MODE_LEVELS) {
            layout = R.layout.f0;
        } else {
            layout = R.layout.f2;
        }
        LayoutInflater.from(context).inflate(layout, this, true);
        seekBar = findViewById(R.id.t0);

        valueText = findViewById(R.id.t1);
        // When the title shows, its text and pixel size come from the attributes.
        if (hasTitle) {
            titleView = findViewById(R.id.yy);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleString);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTitleSize);
        }
        
        // In levels mode the title view is fetched again even without hasTitle, because onClick
        // writes the level labels into it. Clicks on the f5 view, the levels row and the panel all
        // go to onClick, which tells them apart by id.
        if (mode == MODE_LEVELS) {
            selectButton = findViewById(R.id.lq);
            toggleLabel = findViewById(R.id.z3);
            leftIcon = findViewById(R.id.mx);
            panel = findViewById(R.id.nl);
            final LinearLayout levels = findViewById(R.id.nm);
            titleView = findViewById(R.id.yy); //re-assign
            toggleIcon = findViewById(R.id.mw);
            findViewById(R.id.f5).setOnClickListener(this);
            levels.setOnClickListener(this);
            panel.setOnClickListener(this);
        }
        

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Progress set through setValue returns here, so only user drags reach the value
                // listeners.
                if (!fromUser) {
                    return;
                }
                updateText();
                for (OnValueChangeListener listener : valueListeners) {
                    if (listener != null) {
                        listener.onValueChanged(SeekBarWithTextView2.this, getValue(), fromUser);
                    }
                }
                if (followThumb) {
                    updatePosition();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                for (OnValueChangeListener listener : valueListeners) {
                    if (listener != null) {
                        listener.onStartTracking(SeekBarWithTextView2.this);
                    }
                }
                if (followThumb) {
                    valueText.setAlpha(1.0f);
                    final AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                    alpha.setDuration(100);
                    alpha.setFillBefore(true);
                    alpha.setFillAfter(true);
                    alpha.setAnimationListener(new ShowFadeListener(SeekBarWithTextView2.this));
                    valueText.startAnimation(alpha);
                    valueText.setVisibility(View.VISIBLE);
                }
                setPanelVisible(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                for (OnValueChangeListener listener : valueListeners) {
                    if (listener != null) {
                        listener.onStopTracking(SeekBarWithTextView2.this);
                    }
                }
                updateText();
                if (followThumb) {
                    fadeOut();
                }
            }
        });
    }

    public SeekBarWithTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a =
                context.obtainStyledAttributes(attrs, com.jalralin.collagemaker.R.styleable.n, defStyle, 0);
        // These indices must match R.styleable.n. A missing mode gives 0 and the plain layout. The
        // title size default is converted from 12dp to pixels for COMPLEX_UNIT_PX.
        mode = a.getInteger(0, 0);
        hasTitle = a.getBoolean(1, false);
        titleString = a.getString(2);
        fTitleSize = a.getDimension(3, DensityUtils.dipToPx(context, 12.0F));
        a.recycle();
        // init needs mode and hasTitle, so it runs only after the attributes are read.
        init(context);
    }

    public void setPanelVisible(boolean visible) {
        ViewHelper.setVisibleOrGone(panel, visible);
    }

    /**
     * Removes one listener, or every listener when passed null.
     */
    public void removeValueListener(OnValueChangeListener listener) {
        if (listener != null) {
            this.valueListeners.remove(listener);
        } else {
            this.valueListeners.clear();
        }
    }

    public int getValue() {
        return minValue + seekBar.getProgress();
    }

    /**
     * Subtracts minValue and lets the bar clamp the result to 0..max. Listeners are not notified,
     * because the bar reports the change as not from the user.
     */
    public void setValue(int value) {
        seekBar.setProgress((value - minValue));
        updateText();
        if (followThumb) {
            updatePosition();
        }
    }

    /**
     * Enables or disables the whole control and switches the label between the gd and c1 colours.
     * titleView and selectButton are only touched when init assigned them.
     */
    public void setControlsEnabled(boolean enable) {
        setEnabled(enable);
        seekBar.setEnabled(enable);
        valueText.setTextColor(getResources().getColor( enable ? R.color.gd : R.color.c1));
        if (titleView != null) {
            titleView.setEnabled(enable);
        }
        if ( selectButton != null) {
            selectButton.setEnabled(enable);
        }
    }

    /**
     * Ignores null and listeners already present, so each listener is called once per event.
     */
    public void addValueListener(OnValueChangeListener listener) {
        if (listener != null) {
            if (!this.valueListeners.contains(listener)) {
                this.valueListeners.add(listener);
            }
        }
    }
}
