/*
 * Returns a BubbleSeekBar to its idle state when its animation stops: cancellation and normal end
 * run the same steps, hiding the bubble unless bubbleAlwaysShown is set, clearing animating and
 * invalidating so the next draw shows the settled bar.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class BubbleSeekBarAnimationListener
        extends AnimatorListenerAdapter {
    final BubbleSeekBar owner;

    BubbleSeekBarAnimationListener(BubbleSeekBar seekBar) {
        this.owner = seekBar;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (!this.owner.bubbleAlwaysShown) {
            this.owner.hideBubble();
        }
        this.owner.animating = false;
        this.owner.invalidate();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!this.owner.bubbleAlwaysShown) {
            this.owner.hideBubble();
        }
        this.owner.animating = false;
        this.owner.invalidate();
    }
}
