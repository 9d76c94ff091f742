/*
 * Per-screen helper whose one flag records that handleExit ran; screens read it through
 * isAppExiting.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.jalralin.collagemaker.activity.MainActivity;

/**
 * Leaves a screen on Back. Each screen holds its own helper.
 */
public class ExitHelper {

    /**
     * Set once and never cleared for the lifetime of this helper.
     */
    private boolean exiting;

    /**
     * MainActivity is left by the caller's own back handling, so false comes back for it. Any
     * other screen is finished here, returning to MainActivity when toHome is set, or else to the
     * screen below it.
     *
     * @return true when the screen was left here
     */
    public boolean handleExit(Activity activity, boolean toHome) {
        // Set before the MainActivity check, so isAppExiting turns true even when false is
        // returned.
        exiting = true;
        if (activity instanceof MainActivity) {
            return false;
        }
        if (toHome) {
            Intent intent = new Intent(activity, MainActivity.class);
            // Finishes every screen stacked above MainActivity instead of starting a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        // Runs when toHome is set too, so the current screen closes whether or not MainActivity
        // was started.
        activity.finish();
        return true;
    }

    /**
     * True once handleExit has run, so work that would open another screen can be dropped.
     */
    public boolean isAppExiting() {
        return exiting;
    }
}
