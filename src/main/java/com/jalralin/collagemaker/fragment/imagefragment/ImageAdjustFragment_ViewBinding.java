/*
 * Binds three views of ImageAdjustFragment's layout into its package-private fields by id, and
 * findRequiredView throws with the quoted field name if one is missing. unbind clears them along
 * with the stored target, so a second unbind finds target null and throws IllegalStateException.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageAdjustFragment_ViewBinding implements Unbinder {
    private ImageAdjustFragment target;

    public ImageAdjustFragment_ViewBinding(ImageAdjustFragment target, View source) {
        this.target = target;

        target.mTintLayout = Utils.findRequiredView(source, R.id.xe, "field 'mTintLayout'");
        target.mTintButtonsContainer = Utils.findRequiredViewAsType(source, R.id.xd, "field 'mTintButtonsContainer'", LinearLayout.class);
        target.mBottomLayout = Utils.findRequiredView(source, R.id.e6, "field 'mBottomLayout'");
    }

    @Override
    public void unbind() {
        ImageAdjustFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mTintLayout = null;
            target.mTintButtonsContainer = null;
            target.mBottomLayout = null;
        }
    }
}
