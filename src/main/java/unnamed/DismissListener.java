/*
 * Click listener tied to one dialog at construction; any click dismisses that dialog.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog when the view is clicked.
 */
public class DismissListener implements View.OnClickListener {

    /**
     * Held for the listener's lifetime, so the dialog stays referenced while a view keeps this
     * listener.
     */
    private final Dialog dialog;

    public DismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
