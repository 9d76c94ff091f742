/*
 * One static helper for the back key.
 */
package unnamed;

import android.app.Activity;

/**
 * Back-key handling for an activity.
 */
public class ActivityHelper {

    /**
     * Back on a root screen: unless finish is asked for, the task is moved to the background
     * instead of the activity being finished. Returns whether back was handled that way.
     */
    public static boolean handleBack(Activity activity, boolean finish) {
        // Checked left to right: a finish request, a null activity or a task that is not root each
        // give false before moveTaskToBack is tried, and its result is returned.
        return !finish && activity != null && activity.isTaskRoot() && activity.moveTaskToBack(true);
    }
}
