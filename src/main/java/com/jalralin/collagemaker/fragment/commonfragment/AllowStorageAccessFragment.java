/*
 * A dialog that asks for storage access and reports the outcome through StorageAccessListener. The
 * allowed flag ties onClick to onDismiss, so the listener hears either onAllowStorage or
 * onDismiss, never both.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.BaseDialogFragment;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Explains why storage access is needed. OK hands over to the listener (which asks for the
 * permission or opens the app's settings); closing it any other way tells the listener it was
 * dismissed.
 */
public class AllowStorageAccessFragment extends BaseDialogFragment implements View.OnClickListener {

    public interface StorageAccessListener {
        void onAllowStorage();

        void onDismiss();
    }

    View mBtnOK;
    AppCompatImageView mBtnClose;

    private StorageAccessListener listener;
    private boolean allowed;

    public void setListener(StorageAccessListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.allow_storage_access;
    }

    @Override
    public String getFragmentTag() {
        return AllowStorageAccessFragment.class.getName();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnOK.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.en) {
            // Set before dismissing, because the dismissal reaches onDismiss, which would
            // otherwise also report a plain dismissal.
            allowed = true;
            dismissSafely();
            if (listener != null) {
                listener.onAllowStorage();
            }
        } else if (v.getId() == R.id.ez) {
            // Leaves allowed false, so onDismiss tells the listener.
            dismissSafely();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also reached through back or a tap outside the dialog. allowed is never cleared, so
        // after OK this instance never reports a dismissal.
        if (!allowed && listener != null) {
            listener.onDismiss();
        }
    }
}
