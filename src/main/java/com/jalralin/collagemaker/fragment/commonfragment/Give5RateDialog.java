/*
 * Asks the user to rate the app, with a "later" button and a "rate" button. Rating opens the store
 * page for this package and marks the app as rated. "Later", or any dismissal without rating,
 * applies the same preference rule based on the stored rate count and saved count.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalralin.collagemaker.appdata.Preferences;

import unnamed.ViewHelper;
import unnamed.BaseDialogFragment;
import unnamed.DensityUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class Give5RateDialog extends BaseDialogFragment {

    private View rootView;

    @Override
    protected int getLayoutId() {
        return R.layout.bx;
    }

    @Override
    public void onViewCreated(View share, Bundle savedInstanceState) {
        rootView = share;
        TextView laterBtn = rootView.findViewById(R.id.rm);
        TextView sureBtn = rootView.findViewById(R.id.l4);
        ViewHelper.setUpperCaseText(laterBtn, context);
        ViewHelper.setUpperCaseText(sureBtn, context);
        laterBtn.setOnClickListener(v -> {
            dismissSafely();
            // The tag records which button closed the dialog (0 for later, 1 for rate) so
            // onDismiss can tell them apart.
            rootView.setTag(0);
            int rateCounts = Preferences.getRateCount(context);
            // On the first prompt with at least 3 saves, the saved count is set to -2. On the
            // second prompt, the app is marked rated.
            if (rateCounts == 1 && Preferences.getSavedCount(context) >= 3) {
                Preferences.setSavedCount(context, -2);
            } else if (rateCounts == 2) {
                Preferences.setRated(context, true);
            }
        });
        sureBtn.setOnClickListener(v -> {
            dismissSafely();
            rootView.setTag(1);
            DensityUtils.openAppInStore(context, getActivity().getPackageName());
            Preferences.setRated(context, true);
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal without pressing "rate" counts as "later"
        Integer integer = (Integer) rootView.getTag();
        // A null tag means the dialog closed without either button, and it is treated like
        // "later".
        if (integer == null || integer == 0) {
            int rateCounts = Preferences.getRateCount(context);
            if (rateCounts == 1 && Preferences.getSavedCount(context) >= 3) {
                Preferences.setSavedCount(context, -2);
            } else if (rateCounts == 2) {
                Preferences.setRated(context, true);
            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "Give5RateFragment";
    }
}
