/*
 * Runs one piece of work on a background thread and hands its result to a callback on the main
 * thread. A non-cancelable progress dialog appears only if the work takes longer than 500 ms.
 * detach cuts the link to the activity, so a late result is dropped.
 */
package com.torsavia.glitchvideo.picker;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalralin.collagemaker.CollageMakerApplication;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ProgressTask {

    private Activity activity;
    private ProgressDialog dialog;
    private Runnable showDelayed;

    public ProgressTask(Activity activity) {
        this.activity = activity;
    }

    public interface Work<Result> {

        Result run();
    }

    public interface ResultCallback<Result> {

        void onResult(Result result);
    }

    void detach() {
        this.activity = null;
        if (this.showDelayed != null) {
            CollageMakerApplication.getMainHandler().removeCallbacks(this.showDelayed);
        }
    }

    public void execute(final Work work, final ResultCallback callback) {
        // While a dialog exists, further execute calls are ignored.
        if (this.dialog != null) {
            return;
        }
        this.dialog = new ProgressDialog(this.activity);
        this.dialog.setCancelable(false);
        this.dialog.setIndeterminate(true);
        this.dialog.setMessage(this.activity.getString(R.string.kb));
        this.showDelayed = () -> {
            showDelayed = null;
            // The dialog check skips showing when the work has already finished, because the
            // result step sets dialog to null.
            if (this.activity != null && !this.activity.isFinishing() && this.dialog != null) {
                this.dialog.show();
            }
        };
        CollageMakerApplication.getMainHandler().postDelayed(showDelayed, 500L);

        new Thread() {
            @Override
            public void run() {
                Object result = work.run();
                CollageMakerApplication.getMainHandler().post(()-> {
                    // If the activity was detached or is finishing, neither the dismiss nor the
                    // callback runs, and dialog stays set.
                    if (activity != null && !activity.isFinishing()) {
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }
}
