/*
 * Shows a modal message over a screen and finishes that screen when the user confirms.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Tells the user that a screen could not be built from its layout (e.g. the system WebView is
 * missing or broken) and closes that screen.
 */
public class XmlErrorHelper {

    private final Activity activity;

    public XmlErrorHelper(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // An activity that is already finishing gets no dialog, and is left to close as it is.
        if (activity.isFinishing()) {
            return;
        }
        // Because the dialog can't be cancelled, back and outside taps don't dismiss it, so OK is
        // the only way out and it always finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.home_xml_error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }
}
