/*
 * Shows a bottom panel view together with a full-screen overlay view looked up in the activity,
 * and implements DialogInterface so callers can treat the panel like a dialog. show() sets the
 * overlay's click handler to the caller's cancel listener if one is set, or else to a default that
 * hides the panel. It then animates the panel and the overlay in. cancel(), dismiss() and hide()
 * all go through hideWithAnimation(), and differ only in whether exit animations are attached. The
 * dismiss listener fires on each real hide, but not when the panel is already gone.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.torsavia.glitchvideo.EditActivity;

import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class BottomPanelDialog implements DialogInterface {
    private DialogInterface.OnDismissListener dismissListener;
    private View overlay;
    protected EditActivity activity;
    private View container;
    private View.OnClickListener cancelListener;

    public BottomPanelDialog(EditActivity activity, View container) {
        this.activity = activity;
        this.container = container;
        // Making the container clickable lets it consume taps on the panel itself, so they don't
        // fall through to views behind it.
        this.container.setClickable(true);
        overlay = this.activity.findViewById(R.id.ql);
    }

    public void show() {
        // The overlay handler is chosen here, so setCancelClickListener must be called before
        // show() to take effect.
        if (cancelListener != null) {
            overlay.setOnClickListener(cancelListener);
        } else {
            overlay.setOnClickListener(defaultClickListener);
        }
        container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in));
        container.setVisibility(View.VISIBLE);
        overlay.setAnimation(TextureUtils.createAlphaAnimation(true, 350));
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancel() {
        hideWithAnimation(false);
    }

    @Override
    public void dismiss() {
        hideWithAnimation(true);
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public boolean hide() {
        return hideWithAnimation(true);
    }

    /**
     * Returns false and skips the listener when the panel is already GONE, so repeated hides do
     * nothing. Passing false, as cancel() does, hides both views at once with no exit animation.
     */
    public boolean hideWithAnimation(boolean showAnim) {
        if (container == null || container.getVisibility() == View.GONE) {
            return false;
        }
        // Clears any enter animation that is still running before an exit animation replaces it.
        container.clearAnimation();
        overlay.clearAnimation();
        if (showAnim) {
            container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out));
            overlay.setAnimation(TextureUtils.createAlphaAnimation(false, 350));
        }
        container.setVisibility(View.GONE);
        overlay.setVisibility(View.GONE);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        return true;
    }

    /**
     * This is the default overlay tap handler. Taps are ignored while the activity is finishing.
     */
    private View.OnClickListener defaultClickListener = v -> {
        if (activity.isFinishing()) {
            return;
        }
        hideWithAnimation(true);
    };
}
