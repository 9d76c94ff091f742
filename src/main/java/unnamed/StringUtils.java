/*
 * Static helpers with no shared state. newBuilder, builder and createBuilder are one StringBuilder
 * constructor under three names, and inflateLayout only forwards to inflate. The rest covers path
 * building, varargs joining, an int preference write, a linear formula and a float view of a byte
 * buffer.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * String building, plus a few small helpers called through the same name.
 */
public class StringUtils {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder createBuilder(String start) {
        return newBuilder(start);
    }

    /**
     * A builder holding folder and separator, for a path still to be completed.
     */
    public static StringBuilder pathBuilder(String folder, String separator) {
        return new StringBuilder(folder).append(separator);
    }

    public static String appendAndBuild(StringBuilder builder, int value, String end) {
        // Example: pathBuilder("a", "/") followed by appendAndBuild(b, 3, ".png") gives "a/3.png".
        // The builder keeps the appended text afterwards.
        return builder.append(value).append(end).toString();
    }

    /**
     * All parts as text, one after the other. A builder passed as a part adds what it holds.
     */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // append(Object) goes through String.valueOf, so a null part adds the text "null".
            builder.append(part);
        }
        return builder.toString();
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        // Only the parent's context is used. root and attachToRoot go straight to LayoutInflater,
        // so the parent need not be the root.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static View inflateLayout(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return inflate(parent, layoutId, root, attachToRoot);
    }

    /**
     * Into the app preferences ("collagemaker", the file appdata.Preferences reads).
     */
    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background. Reads from the same preferences see the new
        // value at once, but the file may not be written yet.
        context.getSharedPreferences("collagemaker", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * (a - b) * c + d: from b towards a by the fraction c, then shifted by d. ItemScaleAnimation
     * passes (target, start, progress, start).
     */
    public static float interpolate(float a, float b, float c, float d) {
        // Example: target 2, start 1 and progress 0.25 give (2 - 1) * 0.25 + 1 = 1.25. A c of 0
        // gives d, and a c of 1 gives a - b + d.
        return (a - b) * c + d;
    }

    /**
     * The buffer in native byte order, viewed as floats.
     */
    public static FloatBuffer toFloatBuffer(ByteBuffer buffer) {
        // order also changes the byte order of the buffer passed in. The float view shares its
        // contents and starts at its current position.
        return buffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
