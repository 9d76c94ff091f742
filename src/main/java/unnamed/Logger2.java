/*
 * Sends every log call to android.util.Log at its level. It also keeps an in-memory copy of the
 * last 500 lines, each prefixed with the time in milliseconds, the level number and the tag. All
 * the alias methods end in print, so every line is both printed and kept. flush writes the kept
 * copy to external storage.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayDeque;

/**
 * The app's log calls, handed to android.util.Log. The several spellings the callers use map to
 * the matching log level. The last 500 lines are also kept, for flush to write out.
 */
public class Logger2 {

    private static final int MAX_LINES = 500;
    /**
     * Guarded by synchronizing on the deque itself, which both print and flush do.
     */
    private static final ArrayDeque<String> recent = new ArrayDeque<>();

    private static void print(int level, String tag, String msg) {
        // String.valueOf stops a null message from reaching Log.println, which throws on null; the
        // line is logged as null instead.
        Log.println(level, tag, String.valueOf(msg));
        synchronized (recent) {
            // Dropping the oldest line first keeps the deque at 500: the 501st line pushes out the
            // first.
            if (recent.size() == MAX_LINES) {
                recent.removeFirst();
            }
            recent.addLast(System.currentTimeMillis() + " " + level + " " + tag + ": " + msg);
        }
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        // The stack trace is added to the message, so the whole error is kept as one entry of the
        // 500.
        print(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void log(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    /**
     * Level is an android.util.Log priority, for example Log.WARN (5).
     */
    public static void log(int level, String tag, String msg) {
        print(level, tag, msg);
    }

    /**
     * Writes the kept lines to glitchcam0.log in GlitchCam/.log on external storage, the one
     * before moving to glitchcam1.log; the feedback mail attaches both. Nothing is written when
     * storage can't be written.
     */
    public static void flush() {
        File dir = new File(Environment.getExternalStorageDirectory(), "GlitchCam/.log");
        File current = new File(dir, "glitchcam0.log");
        try {
            dir.mkdirs();
            if (current.exists()) {
                current.renameTo(new File(dir, "glitchcam1.log"));
            }
            try (FileWriter writer = new FileWriter(current)) {
                // Holding the lock while writing stops the deque from changing mid-loop. Log calls
                // from other threads wait until the file is written.
                synchronized (recent) {
                    for (String line : recent) {
                        writer.write(line);
                        writer.write('\n');
                    }
                }
            }
        } catch (Exception e) {
            Log.w("Logger2", "flush failed: " + e.getMessage());
        }
    }
}
