/*
 * A Runnable bound to one activity that records the rated flag and then opens the store listing
 * for that activity's own package name.
 */
package unnamed;

import com.jalralin.collagemaker.activity.BaseActivity;
import com.jalralin.collagemaker.appdata.Preferences;

/**
 * The user enjoys the app: open its store page to rate it, and stop asking.
 */
public class ActivityCallback implements Runnable {

    private final BaseActivity activity;

    public ActivityCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Preferences.setRated(activity, true);
        DensityUtils.openAppInStore(activity, activity.getPackageName());
    }
}
