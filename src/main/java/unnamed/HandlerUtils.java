/*
 * One Handler bound to the main looper, created when the class loads, through which delayed work
 * is posted and cancelled.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Work posted to the main thread.
 */
public class HandlerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMs) {
        MAIN.postDelayed(runnable, delayMs);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of that same Runnable instance.
        MAIN.removeCallbacks(runnable);
    }
}
