/*
 * Keeps a weak reference to the last resumed activity, so tracking does not keep an activity
 * alive. onPause clears it only when that same activity pauses. An older activity's late pause
 * therefore never erases a newer one.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Follows which tracked activity is in front, logging each change.
 */
public class LifecycleTracker {

    private static final LifecycleTracker INSTANCE = new LifecycleTracker();
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
        Logger2.debug("LifecycleTracker", "resumed " + activity);
    }

    public void onPause(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
        Logger2.debug("LifecycleTracker", "paused " + activity);
    }
}
