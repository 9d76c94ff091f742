/*
 * Binds the frame list RecyclerView of ImageFrameFragment by id and clears it in unbind, which
 * throws IllegalStateException if bindings were already cleared.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageFrameFragment_ViewBinding implements Unbinder {
    private ImageFrameFragment target;

    public ImageFrameFragment_ViewBinding(ImageFrameFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType also checks that the view is a RecyclerView and throws with the
        // field name if it is not.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rj, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ImageFrameFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mRecyclerView = null;
        }
    }
}
