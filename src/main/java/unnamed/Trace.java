package unnamed;

import android.util.Log;

/**
 * Breadcrumbs of what the user and the save steps did, in the log under tag "Trace".
 */
public class Trace {

    public static void log(String message) {
        Log.i("Trace", message);
    }

    public static void beginSection(String name) {
        log("begin " + name);
    }
}
