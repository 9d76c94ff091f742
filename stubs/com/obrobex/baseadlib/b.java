// Stand-in for the ad SDK's entry point `com.obrobex.baseadlib.b` (the maker's own SDK, not
// served; its real name is unknown). Init connects to no ad network, so every ad the app asks for
// stays unloaded and the app's no-ad paths run.
package com.obrobex.baseadlib;

import android.content.Context;
import android.util.Log;

public final class b {

    /** Init: the app context, the app's ad configuration, and whether to log. */
    public static void a(Context context, Object adConfig, boolean debug) {
        if (debug) {
            Log.d("baseadlib", "no ad network behind this SDK stand-in; config " + adConfig);
        }
    }
}
