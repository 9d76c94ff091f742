/*
 * Reads the setting on every call and matches the device model against each entry, ignoring case
 * and surrounding spaces.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * Devices whose hardware acceleration draws the editor wrongly, listed by model in the
 * "hw_acceleration_blacklist" setting (comma-separated, none by default).
 */
public class HardwareAccelerationUtils {

    public static boolean isInBlackList(Context context) {
        String list = PrefsHelper.getString(context, "hw_acceleration_blacklist", "");
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String model : list.split(",")) {
            // For example, an entry " abc-1 " matches the model ABC-1, and an empty entry never
            // matches a non-empty model.
            if (model.trim().equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }
}
