/*
 * Turns the stored language value into a Locale and applies it to contexts and to the
 * application's resources. getConfig first compares the value with each available locale's name in
 * its own language, then falls back to reading it as a language tag. wrap and applyConfig set that
 * locale on a copy of the current configuration.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language chosen in the app preferences ("language" in "collagemaker", as
 * appdata.Preferences.getLanguage reads it: a language's own name, such as "العربية", or a tag
 * such as "ar"), applied over the system one. Empty means the system's.
 */
public class ContextWrapperHelper {

    private static String getLanguage(Context context) {
        return context.getSharedPreferences("collagemaker", Context.MODE_PRIVATE).getString("language", "");
    }

    public static Locale getConfig(Context context) {
        String language = getLanguage(context);
        if (TextUtils.isEmpty(language)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (language.equals(locale.getDisplayLanguage(locale))) {
                // A matching name yields a Locale of only that locale's language code, with any
                // country dropped.
                return new Locale(locale.getLanguage());
            }
        }
        // A value that matches no name is parsed as a language tag.
        return Locale.forLanguageTag(language);
    }

    /**
     * A context whose resources use the chosen language, or the base itself when none is chosen.
     */
    public static Context wrap(Context base) {
        if (TextUtils.isEmpty(getLanguage(base))) {
            return base;
        }
        // Copied, so the base context's own configuration stays unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getConfig(base));
        return base.createConfigurationContext(config);
    }

    /**
     * Sets the language on the application's resources too, for text made through them.
     */
    @SuppressWarnings("deprecation")
    public static void applyConfig(Context context, Locale locale) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes the shared application Resources in place, so every later lookup through them
        // uses this locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
