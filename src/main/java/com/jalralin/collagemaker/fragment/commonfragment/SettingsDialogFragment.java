package com.jalralin.collagemaker.fragment.commonfragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Cancelable dialog with three lines of rationale and a button that opens the system details
 * screen for this app.
 */
public class SettingsDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String rationalText = String.format("%s\n%s\n%s", h(R.string.mj),
                h(R.string.s8), h(R.string.so));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(y());
        alertBuilder.a(true);
        alertBuilder.b(h(R.string.pd));
        alertBuilder.b(h(R.string.mk), (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI carrying the app's own package name opens this app's details page
            // rather than a general settings list.
            Uri uri = Uri.fromParts("package", y().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent, null);
        });
        alertBuilder.a(rationalText);
        return alertBuilder.a();
    }
}
