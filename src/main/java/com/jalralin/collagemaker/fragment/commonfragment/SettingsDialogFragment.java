/*
 * Builds an alert dialog whose message joins three string resources with newlines. Its one button
 * opens this app's page in the system application-details settings.
 */
package com.jalralin.collagemaker.fragment.commonfragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SettingsDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String rationalText = String.format("%s\n%s\n%s", getString(R.string.mj),
                getString(R.string.s8), getString(R.string.so));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        // Back or an outside touch can dismiss the dialog without opening settings.
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(getString(R.string.pd));
        alertBuilder.setPositiveButton(getString(R.string.mk), (dialog, which) -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI holding this app's package name selects this app's details page, not
            // another one.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent, null);
        });
        alertBuilder.setMessage(rationalText);
        return alertBuilder.create();
    }
}
