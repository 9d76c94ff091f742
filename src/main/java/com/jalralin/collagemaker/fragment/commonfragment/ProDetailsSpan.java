/*
 * Clickable link span in WelcomeSubFragment's tip text. A click reveals the fragment's pro-details
 * view with a push-up animation, and the link is drawn white and underlined.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.AnimationUtils;

import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

class ProDetailsSpan extends ClickableSpan {

    final WelcomeSubFragment fragment;

    ProDetailsSpan(WelcomeSubFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // A transparent highlight keeps the pressed link from being tinted in the tip text.
        fragment.mTvTip.setHighlightColor(Color.TRANSPARENT);
        ViewHelper.setVisibleOrGone(fragment.mProDetails, true);
        ViewHelper.startAnimationSafely(fragment.mProDetails,
                AnimationUtils.loadAnimation(fragment.getContext(), R.anim.push_up_in));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#FFFFFF"));
        ds.setUnderlineText(true);
    }
}
