/*
 * Keeps one static map, shared by every caller in the process, from key to the elapsed-realtime
 * time of the last allowed tap. Checking and updating it happen under the class lock.
 */
package unnamed;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: per key, a tap is allowed only once the interval since the last allowed
 * one has passed.
 */
public class ClickThrottle {

    private static final long DEFAULT_INTERVAL_MS = 1000L;
    private static final Map<String, Long> lastAllowed = new HashMap<>();

    public static boolean isAllowed(String key) {
        return isAllowed(key, DEFAULT_INTERVAL_MS);
    }

    public static synchronized boolean isAllowed(String key, long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastAllowed.get(key);
        // With 1000 ms, a tap 400 ms after an allowed one is refused and doesn't move the time.
        // The next tap is allowed from 1000 ms on.
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastAllowed.put(key, now);
        return true;
    }
}
