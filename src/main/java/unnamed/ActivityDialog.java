/*
 * Wraps one AppCompatDialog built on the activity with fixed cancel behaviour. show() binds the
 * buttons each time it runs and does nothing once the activity is finishing.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.jalralin.collagemaker.activity.BaseActivity;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Asks whether the user enjoys the app (layout c2): "yes" (tb) hands on to the callback, the other
 * button (rm) just closes.
 */
public class ActivityDialog {

    private final AppCompatDialog dialog;

    public ActivityDialog(BaseActivity activity, boolean cancelable, boolean canceledOnTouchOutside) {
        dialog = new AppCompatDialog(activity);
        dialog.setContentView(R.layout.c2);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void show(BaseActivity activity, ActivityCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        // Listeners are set on every show and replace the ones set before.
        dialog.findViewById(R.id.rm).setOnClickListener(new DismissListener(dialog));
        View yes = dialog.findViewById(R.id.tb);
        yes.setOnClickListener(v -> {
            // The dialog is dismissed first, so it is gone before the callback opens the store.
            dialog.dismiss();
            callback.run();
        });
        dialog.show();
    }
}
