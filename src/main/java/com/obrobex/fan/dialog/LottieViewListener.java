/*
 * A Lottie failure listener that prints the failure's stack trace and sets the given LottieView to
 * GONE.
 */
package com.obrobex.fan.dialog;

import android.view.View;

import com.airbnb.lottie.LottieListener;

/** Hides the LottieView when its animation fails to load, so no empty frame stays on screen. */
class LottieViewListener implements LottieListener<Throwable> {
    private final LottieView lottieView;

    LottieViewListener(LottieView lottieView) {
        this.lottieView = lottieView;
    }

    @Override
    public void onResult(Throwable result) {
        // The stack trace goes only to standard error; no error is passed on to the caller.
        result.printStackTrace();
        lottieView.setVisibility(View.GONE);
    }
}
