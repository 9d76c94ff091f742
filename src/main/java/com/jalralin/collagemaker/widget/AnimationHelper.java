/*
 * Shared animation helpers: one kept interpolator, rounding integer interpolation, and a listener
 * base class with empty start and repeat callbacks.
 */
package com.jalralin.collagemaker.widget;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

class AnimationHelper {

    static final Interpolator interpolator;

    static {
        new LinearInterpolator();
        interpolator = new FastOutSlowInInterpolator();
        new FastOutLinearInInterpolator();
        new LinearOutSlowInInterpolator();
        new DecelerateInterpolator();
    }

    /**
     * Rounds the scaled difference before adding it, so f=0 gives a and f=1 gives b; for a=10,
     * b=20, f=0.25 the step 2.5 rounds to 3, giving 13.
     */
    static int lerp(int a, int b, float f) {
        return a + Math.round(f * (b - a));
    }

    /**
     * Leaves onAnimationEnd abstract, so subclasses implement only the end callback.
     */
    static abstract class EmptyAnimationListener implements Animation.AnimationListener {

        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationRepeat(Animation animation) {
        }

    }

}
