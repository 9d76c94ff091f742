/*
 * Implements the wrapper's backend on a platform ValueAnimator created in the constructor, passing
 * settings and queries straight through. Lifecycle events reach the listener through an
 * AnimatorListenerAdapter, and per-frame updates go through AnimatorUpdateForwarder. Both drop the
 * platform Animator argument.
 */
package com.jalralin.collagemaker.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
class ValueAnimatorImpl extends AnimatorWrapper.AnimatorImpl {

    private final ValueAnimator animator;

    ValueAnimatorImpl() {
        animator = new ValueAnimator();
    }

    @Override
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    @Override
    public void setFloatValues(float from, float to) {
        animator.setFloatValues(from, to);
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public void setInterpolator(Interpolator value) {
        animator.setInterpolator(value);
    }

    @Override
    public void addListener(final AnimatorListener listener) {
        // Overrides only start, end and cancel, so repeat and the other callbacks fall back to the
        // adapter's no-ops; each call adds one more listener to the animator.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override public void onAnimationCancel(Animator animation) {
                listener.onCancel();
            }

            @Override public void onAnimationStart(Animator animation) {
                listener.onStart();
            }

        });
    }

    @Override
    public void addUpdateListener(UpdateListener listener) {
        // Each call adds a new forwarder, and earlier update listeners stay registered.
        animator.addUpdateListener(new AnimatorUpdateForwarder(listener));
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public int getAnimatedValue() {
        // The cast only works when the animator was set up with setIntValues; with float values it
        // throws ClassCastException.
        return (Integer) animator.getAnimatedValue();
    }

    @Override
    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public void cancel() {
        this.animator.cancel();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

}
