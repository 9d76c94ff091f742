/*
 * Keeps a checked flag and adds state_checked to the drawable state when it is set, so state lists
 * in the drawables can switch images. setChecked refreshes the drawable state only when the flag
 * really changes, and toggle goes through setChecked.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that is checked or not, shown through state_checked of its drawables.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged value avoids a needless drawable state refresh.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot more is asked for, to hold state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            // Added only when checked, so unchecked state lists see no checked state.
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
