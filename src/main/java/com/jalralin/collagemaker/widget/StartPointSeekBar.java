/*
 * Extends StartPointSpeedBar, keeping its constructors, and adds a setProgress(double) that passes
 * through to setValue. A listener set here is wrapped in the base class's OnValueChangeListener.
 * Each base callback is forwarded with StartPointSeekBar.this, so callers are handed this class
 * rather than the base type.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torsavia.glitchvideo.utils.widget.StartPointSpeedBar;

/**
 * The zoom bar of the cut screen: a StartPointSpeedBar (range and start point from its
 * attributes) under the names the cut screen uses. setProgress moves the thumb without telling
 * the listener.
 */
public class StartPointSeekBar extends StartPointSpeedBar {

    /**
     * The callbacks the cut screen implements; progress is the base bar's double value, passed
     * through unchanged.
     */
    public interface OnSeekBarChangeListener {
        void onValueChanged(StartPointSeekBar seekBar, double progress, boolean fromUser);

        void onStartTracking(StartPointSeekBar seekBar);

        void onStopTracking(StartPointSeekBar seekBar);
    }

    public StartPointSeekBar(Context context) {
        super(context);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(double progress) {
        // Goes straight to setValue; no clamping happens here.
        setValue(progress);
    }

    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        // Wraps the given listener in an anonymous base-class listener; a null listener is not
        // checked, so a callback would then fail.
        setOnValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueChanged(StartPointSpeedBar seekBar, double value, boolean fromUser) {
                listener.onValueChanged(StartPointSeekBar.this, value, fromUser);
            }

            @Override
            public void onStartTrackingTouch(StartPointSpeedBar seekBar) {
                listener.onStartTracking(StartPointSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(StartPointSpeedBar seekBar) {
                listener.onStopTracking(StartPointSeekBar.this);
            }
        });
    }
}
