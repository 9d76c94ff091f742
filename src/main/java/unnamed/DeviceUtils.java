/*
 * Two static checks that ask the ActivityManager on each call.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * What the device is up to.
 */
public class DeviceUtils {

    /**
     * Devices with little memory (low-RAM, or an app heap class under 128 MB) render the editor
     * in the lighter mode.
     */
    public static boolean isCompactMode(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass is the per-app heap limit in megabytes: 96 counts as compact, 128 does
        // not.
        return am != null && (am.isLowRamDevice() || am.getMemoryClass() < 128);
    }

    /**
     * No GPU test under automated runs (monkey or test harness), which aren't real use.
     */
    public static boolean shouldSkipGpuTest(Context context) {
        // Both are static ActivityManager queries, so the context is not used.
        return ActivityManager.isUserAMonkey() || ActivityManager.isRunningInTestHarness();
    }
}
