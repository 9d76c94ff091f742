/*
 * Turns a platform ValueAnimator update into the wrapper's argument-free UpdateListener call, so
 * listeners read values back through the wrapper instead.
 */
package com.jalralin.collagemaker.widget;

import android.animation.ValueAnimator;

public final class AnimatorUpdateForwarder implements ValueAnimator.AnimatorUpdateListener {

    private final AnimatorWrapper.AnimatorImpl.UpdateListener listener;

    public AnimatorUpdateForwarder(AnimatorWrapper.AnimatorImpl.UpdateListener listener) {
        this.listener = listener;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        listener.onUpdate();
    }

}
