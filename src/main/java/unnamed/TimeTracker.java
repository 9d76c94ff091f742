/*
 * A lazily created shared stopwatch: logElapsed marks the end, logs the seconds since the last
 * start, and restarts, so repeated calls log lap times.
 */
package unnamed;

import android.util.Log;

public class TimeTracker {
    public static TimeTracker instance;
    public long startTime;
    public long endTime;

    public static TimeTracker getInstance() {
        if (instance == null) {
            instance = new TimeTracker();
        }
        return instance;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public void markEnd() {
        endTime = System.currentTimeMillis();
    }

    public void logElapsed(String tag) {

        TimeTracker timeTracker = TimeTracker.getInstance();
        timeTracker.markEnd();
        Log.e(
                "", tag + ":" +((TimeTracker.getInstance().endTime - TimeTracker.getInstance().startTime)  / 1000.0f));

        timeTracker.markStart();

    }
}
