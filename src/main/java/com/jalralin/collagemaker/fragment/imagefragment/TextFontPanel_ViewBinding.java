/*
 * Binds the two font RecyclerViews of a TextFontPanel from its inflated layout and clears them
 * again on unbind. No listeners are set here, so unbinding only nulls fields.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Generated view binding class for {@link TextFontPanel}.
 */
public class TextFontPanel_ViewBinding implements Unbinder {

    /**
     * Null after unbind, which is how a second unbind is detected and rejected.
     */
    private TextFontPanel target;

    /**
     * Both lookups are required; a missing id, or a view that is not a RecyclerView, throws here.
     */
    public TextFontPanel_ViewBinding(TextFontPanel target, View source) {
        this.target = target;

        // kh — main font RecyclerView
        target.mRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.kh, "field 'mRecyclerView'",
                RecyclerView.class);

        // u7 — special font RecyclerView
        target.mSpecialFontRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.u7, "field 'mSpecialFontRecyclerView'",
                RecyclerView.class);
    }

    @Override
    public void unbind() {
        final TextFontPanel target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;

            target.mRecyclerView = null;
            target.mSpecialFontRecyclerView = null;
        }
    }
}
