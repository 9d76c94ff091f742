/*
 * Binds two views from a layout into AllowStorageAccessFragment's fields in the ButterKnife binder
 * pattern; unbind clears them and can run only once per binder.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AllowStorageAccessFragment_ViewBinding implements Unbinder
{
    private AllowStorageAccessFragment target;

    public AllowStorageAccessFragment_ViewBinding(AllowStorageAccessFragment target, View source)
    {
        this.target = target;

        // findRequiredView throws if the layout lacks this id, so a layout without both views
        // fails at bind time.
        target.mBtnOK = Utils.findRequiredView(source, R.id.en, "field 'mBtnOK'");

        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.ez, "field 'mBtnClose'", AppCompatImageView.class);

    }

    @Override
    public void unbind() {
        AllowStorageAccessFragment target = this.target;
        // A second unbind throws because target was nulled by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnOK = null;
        target.mBtnClose = null;
    }
}
