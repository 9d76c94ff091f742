/*
 * Keeps a reference to the valueText label of either seek bar class, read from a package-visible
 * field when the listener is made, and clears the label's animation when the animation ends.
 */
package com.jalralin.collagemaker.widget;

import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Ends the fade-in of a seek bar's value label: the label is then simply shown, with no animation
 * left holding it.
 */
class ShowFadeListener implements Animation.AnimationListener {
    private final TextView label;

    ShowFadeListener(SeekBarWithTextView seekBar) {
        // The label is read once here; if the seek bar later swaps its valueText, this listener
        // still acts on the old one.
        label = seekBar.valueText;
    }

    ShowFadeListener(SeekBarWithTextView2 seekBar) {
        label = seekBar.valueText;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Takes the finished animation off the label.
        label.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
