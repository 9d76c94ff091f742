/*
 * Wraps a StartPointSpeedBar and a text label inflated from layout dz, turning the bar's value
 * into a speed multiplier. Each value change formats the speed, moves the label along the bar and
 * forwards the speed to OnSpeedChangeListener. Tracking start and stop are forwarded unchanged.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SpeedSeekBar extends FrameLayout {
    private StartPointSpeedBar seekBar;
    private TextView valueLabel;
    private LinearLayout.LayoutParams labelParams;
    OnSpeedChangeListener listener;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // seekBarWidth stays 0 until a measured width has been recorded, so this places the label
        // on early layouts and stops once the bar has a real width.
        if (seekBarWidth == 0) {
            updateLabelPosition();
        }
    }

    public interface OnSpeedChangeListener {
        void onSpeedChanged(float speed);
        void onTrackingStarted(StartPointSpeedBar seekBar);
        void onTrackingStopped(StartPointSpeedBar seekBar);
    }


    public SpeedSeekBar(Context context) {
        super(context);
        init(context);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(OnSpeedChangeListener listener) {
        this.listener = listener;
    }

    private int labelLeft, labelWidth, thumbOffset, seekBarWidth;

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dz, null);
        addView(view);

        seekBar = view.findViewById(R.id.u8);
        valueLabel = view.findViewById(R.id.z0);
        // setValue throws IllegalArgumentException if 0 falls outside the bar's min to max range,
        // and a null label keeps the bar from drawing its own text.
        seekBar.setValue(0);
        seekBar.setLabel(null);
        thumbOffset = TextureUtils.dpToPx(context, 20);
        // The cast requires the label's parent in dz to be a LinearLayout.
        labelParams = (LinearLayout.LayoutParams) valueLabel.getLayoutParams();


        seekBar.setOnValueChangeListener(new StartPointSpeedBar.OnValueChangeListener() {
            @Override
            public void onValueChanged(StartPointSpeedBar seekBar, double value, boolean fromUser) {
                // Value v maps to (v+100)/100 with two decimals, then, while the integer part has
                // one digit, the second decimal is forced to 0: v = -25 gives 0.75 then 0.70, and
                // v = 37 gives 1.37 then 1.30.
                final StringBuffer sbKey = new StringBuffer(String.format(Locale.ENGLISH, "%.2f", (value+100)/100));
                sbKey.replace(3, 4, "0");
                final String strKey = sbKey.toString();
                Float speed = Float.valueOf(strKey);

                valueLabel.setText(strKey + "x");
                seekBarWidth = SpeedSeekBar.this.seekBar.getMeasuredWidth();
                labelWidth = valueLabel.getMeasuredWidth();
                // With a 600-pixel bar, a 60-pixel label and a 40-pixel thumbOffset, labelLeft is
                // 200 - 30 + 20 = 190; value 50 then gives 3 * 50 + 190 + 50 = 390. seekBarWidth /
                // 200 is integer division, so a 650-pixel bar also yields 3.
                labelLeft = (seekBarWidth / 3) - labelWidth / 2 + thumbOffset / 2;
                int left = (int) ((seekBarWidth / 200) * value + labelLeft + value);
                labelParams.leftMargin = left;
                valueLabel.setLayoutParams(labelParams);

                if (SpeedSeekBar.this.listener != null) {
                    SpeedSeekBar.this.listener.onSpeedChanged(speed);
                }
            }

            @Override
            public void onStartTrackingTouch(StartPointSpeedBar bar) {
                if (SpeedSeekBar.this.listener != null) {
                    SpeedSeekBar.this.listener.onTrackingStarted(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(StartPointSpeedBar bar) {
                if (SpeedSeekBar.this.listener != null) {
                    SpeedSeekBar.this.listener.onTrackingStopped(bar);
                }
            }
        });
    }

    void updateLabelPosition() {
        seekBarWidth = seekBar.getMeasuredWidth();
        labelWidth = valueLabel.getMeasuredWidth();
        // Same base offset as the value listener, shifted 10dp further left, giving the label's
        // position before any value change.
        labelLeft = (seekBarWidth / 3) - labelWidth / 2 + thumbOffset / 2-TextureUtils.dpToPx(getContext(), 10);
        labelParams.leftMargin = labelLeft;
        valueLabel.setLayoutParams(labelParams);
    }

    public SpeedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
