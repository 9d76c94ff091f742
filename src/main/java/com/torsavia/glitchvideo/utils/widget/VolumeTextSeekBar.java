/*
 * A SeekBar from layout e3 with a label showing the raw progress above the thumb, visible only
 * between start and stop of tracking. Progress changes go to externalListener when set, then
 * update the label text and left margin.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class VolumeTextSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView valueLabel;
    private LinearLayout.LayoutParams labelParams;

    private SeekBar.OnSeekBarChangeListener externalListener;

    public VolumeTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.e3, this);

        seekBar = findViewById(R.id.sz);
        valueLabel = findViewById(R.id.text);
        // The cast requires the label's parent in e3 to be a LinearLayout.
        labelParams = (LayoutParams) valueLabel.getLayoutParams();
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (externalListener != null) {
            externalListener.onProgressChanged(seekBar, progress, fromUser);
        }

        valueLabel.setText(progress + "");
        float v = (float) progress / seekBar.getMax();
        // Unlike TextSeekBar this uses the view's own measured width, which is 0 before the first
        // measure pass.
        int width = getMeasuredWidth();
        int start = this.seekBar.getLeft() + this.seekBar.getPaddingLeft();
        // Width 1000, start 40, max 100 and progress 25 put the thumb at 0.25 * 920 + 40 = 270; a
        // 40-pixel label then gets margin 250.
        int left = (int) (v * (width - start - start) + start);

        // Unspecified specs make the label report its natural width for the new text.
        valueLabel.measure(0, 0);
        left = (int) (left - (valueLabel.getMeasuredWidth() >> 1));
        labelParams.leftMargin = left;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        valueLabel.setVisibility(View.VISIBLE);
        if (externalListener != null) {
            externalListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // INVISIBLE rather than GONE keeps the label's space reserved in the layout while it is
        // hidden.
        valueLabel.setVisibility(View.INVISIBLE);
        if (externalListener != null) {
            externalListener.onStopTrackingTouch(seekBar);
        }
    }

    public VolumeTextSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
}
