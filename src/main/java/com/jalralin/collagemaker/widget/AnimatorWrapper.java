/*
 * Puts a small animator API in front of an AnimatorImpl backend. Every setter and query goes
 * straight to the impl. Listeners are adapted so that their callbacks receive this wrapper rather
 * than the impl. A plain EndListener hears only the end event, while a ListenerAdapter subclass
 * also gets start and cancel. The Factory interface supplies new wrappers, and the shared one
 * pairs each wrapper with a fresh ValueAnimatorImpl.
 */
package com.jalralin.collagemaker.widget;

import android.view.animation.Interpolator;

class AnimatorWrapper {

    /**
     * The impl holds all animation state; this class keeps none of its own.
     */
    private final AnimatorImpl impl;

    AnimatorWrapper(AnimatorImpl impl) {
        this.impl = impl;
    }

    public void setDuration(long duration) {
        impl.setDuration(duration);
    }

    public void setFloatValues(float from, float to) {
        impl.setFloatValues(from, to);
    }

    public void setIntValues(int from, int to) {
        impl.setIntValues(from, to);
    }

    public void setInterpolator(Interpolator value) {
        impl.setInterpolator(value);
    }

    /**
     * Each call registers one more adapted listener on the impl; a null listener is passed through
     * to the impl as null.
     */
    public void addListener(final EndListener listener) {
        if (listener != null) {
            impl.addListener(new AnimatorImpl.AnimatorListener() {
                // Start and cancel callbacks are only delivered to a ListenerAdapter
                @Override public void onStart() {
                    if (listener instanceof ListenerAdapter) {
                        ((ListenerAdapter) listener).onStart(AnimatorWrapper.this);
                    }
                }

                @Override public void onEnd() {
                    listener.onEnd(AnimatorWrapper.this);
                }

                @Override public void onCancel() {
                    if (listener instanceof ListenerAdapter) {
                        ((ListenerAdapter) listener).onCancel(AnimatorWrapper.this);
                    }
                }
            });
        } else {
            impl.addListener(null);
        }
    }

    /**
     * Wraps the callback so it is told which wrapper ticked, which lets one callback tell several
     * animators apart.
     */
    public void addUpdateListener(final UpdateCallback callback) {
        if (callback != null) {
            impl.addUpdateListener(new AnimatorImpl.UpdateListener() {

                @Override public void onUpdate() {
                    callback.onUpdate(AnimatorWrapper.this);
                }

            });
        } else {
            impl.addUpdateListener(null);
        }
    }

    public void start() {
        impl.start();
    }

    /**
     * Returns the impl's current value as an int; the ValueAnimator-based impl needs setIntValues
     * to have been used.
     */
    public int getAnimatedValue() {
        return impl.getAnimatedValue();
    }

    public float getAnimatedFraction() {
        return impl.getAnimatedFraction();
    }

    public void cancel() {
        this.impl.cancel();
    }

    public long getDuration() {
        return impl.getDuration();
    }

    public boolean isRunning() {
        return impl.isRunning();
    }

    interface Factory {
        AnimatorWrapper create();
    }

    interface UpdateCallback {

        void onUpdate(AnimatorWrapper animator);

    }

    interface EndListener {

        void onEnd(AnimatorWrapper animator);

    }

    /**
     * Extend this instead of EndListener to also receive start and cancel; both default to no-ops,
     * and onEnd stays abstract.
     */
    static abstract class ListenerAdapter implements EndListener {

        public void onStart(AnimatorWrapper animator) {
        }

        public void onCancel(AnimatorWrapper animator) {
        }

    }

    /**
     * This is the backend contract the wrapper delegates to; its listener callbacks take no
     * arguments, and the wrapper adds itself when it forwards them.
     */
    static abstract class AnimatorImpl {

        abstract void setDuration(long duration);

        abstract void setFloatValues(float from, float to);

        abstract void setIntValues(int from, int to);

        abstract void setInterpolator(Interpolator value);

        abstract void addListener(AnimatorListener listener);

        abstract void addUpdateListener(UpdateListener listener);

        abstract void start();

        abstract int getAnimatedValue();

        abstract float getAnimatedFraction();

        abstract void cancel();

        abstract long getDuration();

        abstract boolean isRunning();

        interface AnimatorListener {

            void onStart();

            void onEnd();

            void onCancel();

        }

        interface UpdateListener {

            void onUpdate();
        }

    }

}
