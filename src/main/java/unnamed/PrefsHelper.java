/*
 * Every read goes through getValue, which fetches the whole preference map and picks out the key,
 * so a missing key, a null context or a value of the wrong type all fall back to the caller's
 * default instead of throwing. getInt is getLong narrowed to int, and the context-free getString
 * uses the application context. Only putBoolean writes, and it does so asynchronously through
 * apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalralin.collagemaker.CollageMakerApplication;

/**
 * Remote-config style settings: each read names its default, and a value stored under the key in
 * the "cloudsetting" preferences overrides it. A value may be stored typed or as text ("true",
 * "4000"); text that doesn't parse leaves the default.
 */
public class PrefsHelper {

    static final String PREFS_NAME = "cloudsetting";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Object getValue(Context context, String key) {
        // Reading through getAll lets one key be read whatever type it was stored with, where the
        // typed SharedPreferences getters would throw ClassCastException.
        return context == null ? null : getPrefs(context).getAll().get(key);
    }

    public static String getString(Context context, String key, String defaultValue) {
        Object value = getValue(context, key);
        // Any stored type becomes text: a stored Boolean true reads as "true" and a Long 4000 as
        // "4000".
        return value == null ? defaultValue : String.valueOf(value);
    }

    public static String getString(String key, String defaultValue) {
        return getString(CollageMakerApplication.getContext(), key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        Object value = getValue(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only these two words count, in any case and with surrounding spaces trimmed; "yes"
            // or "1" leave the default.
            if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                return Boolean.parseBoolean(text);
            }
        }
        return defaultValue;
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // The narrowing keeps the low 32 bits, so a stored 4294967297 reads as 1.
        return (int) getLong(context, key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        Object value = getValue(context, key);
        if (value instanceof Number) {
            // A stored float or double is truncated toward zero, so 2.9 reads as 2.
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                // Text such as "4000.5" or "abc" fails to parse and falls through to the default.
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defaultValue;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Requires a non-null context, since getPrefs is called on it directly.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Which parts of an ad card of this placement ignore taps, as the ad SDK reads it; "" for
     * none.
     */
    public static String getNoClickArea(Context context, String placement) {
        return getString(context, "no_click_area_" + placement, "");
    }
}
