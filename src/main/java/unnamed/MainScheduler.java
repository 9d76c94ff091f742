/*
 * Wraps one shared Handler on the main Looper as an Executor, so each submitted task is posted to
 * the main thread's message queue and never runs inline on the caller.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs the results of an ObservableFactory on the main thread.
 */
public class MainScheduler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static Executor main() {
        return handler::post;
    }
}
