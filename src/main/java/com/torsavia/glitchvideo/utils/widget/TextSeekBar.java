/*
 * A SeekBar with a label that shows a multiplier and follows the thumb, inflated from layout e2
 * into this vertical layout. Each progress change is first forwarded to externalListener when set,
 * then updates the label text and its left margin; tracking callbacks are only forwarded.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView valueLabel;
    private LinearLayout.LayoutParams labelParams;

    private SeekBar.OnSeekBarChangeListener externalListener;
    private int viewWidth;

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.e2, this);

        seekBar = findViewById(R.id.sz);
        valueLabel = findViewById(R.id.text);
        // The cast requires the label's parent in e2 to be a LinearLayout; viewWidth is the screen
        // width, not this view's width.
        labelParams = (LayoutParams) valueLabel.getLayoutParams();
        viewWidth = TextureUtils.getScreenWidth(getContext());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }
        // Progress p shows as (p + 5) * 0.1 with one decimal: 0 gives 0.5X, 5 gives 1.0X.
        float v = (progress + 5) * 0.1f;
        valueLabel.setText(String.format(Locale.ENGLISH,"%.1fX", v));
        float p = (float) progress / seekBar.getMax();

        int start = this.seekBar.getLeft() + this.seekBar.getPaddingLeft();
        // The thumb's x is interpolated between start and viewWidth minus start: screen 1080,
        // start 40, max 20 and progress 10 give 540, and a 60-pixel label then gets margin 510.
        int left = (int) (p * (viewWidth - start - start) + start);

        // measure(0, 0) passes unspecified specs, so the label reports its natural width for the
        // new text.
        valueLabel.measure(0, 0);
        left = left - (valueLabel.getMeasuredWidth() >> 1);
        labelParams.leftMargin = left;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
    }

    public TextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
