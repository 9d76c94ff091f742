/*
 * Base for config sources that report whether they are enabled and fetch results asynchronously
 * through Callback; readConfigValue turns a JSON value kept in preferences into a ConfigItem.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractConfigProvider extends BaseConfig {
    public ConfigSource source;
    public boolean useOverride = false;
    public int overrideValue = -1;

    public interface Callback {
        void onResult(boolean result);
    }

    public abstract boolean isEnabled();

    public abstract void fetch(Context context, Callback callback);

    /**
     * Reads the JSON string stored under fallbackKey, from prefPath's store when given or else the
     * default store, and takes its int field key; an empty key, an empty string or bad JSON leaves
     * 0. A positive overrideValue with useOverride set wins even then, and any result of 0 or less
     * returns null.
     */
    protected ConfigItem readConfigValue(Context context, String key, String fallbackKey, String prefPath) {
        int value = 0;
        try {
            if(!TextUtils.isEmpty(key)) {
                String str = TextUtils.isEmpty(prefPath) ? PrefsHelper.getString(context, fallbackKey, "") :
                                                      PrefsHelper.getStringFrom(context, prefPath, fallbackKey, "");
                if(!TextUtils.isEmpty(str)) {
                    JSONObject obj = new JSONObject(str);
                    value = obj.optInt(key, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (useOverride && overrideValue > 0) {
            value = overrideValue;
        }
        if (value > 0) {
            return new ConfigItem(context, value);
        }
        return null;
    }
}
