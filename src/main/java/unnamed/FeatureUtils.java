/*
 * Reports whether Pro is unlocked by passing the context to a single helper call.
 */
package unnamed;

import android.content.Context;

public class FeatureUtils {
    /**
     * Pro is unlocked.
     */
    public static boolean isUnlocked(Context context) {
        return androidx.core.app.c.h(context);
    }
}
