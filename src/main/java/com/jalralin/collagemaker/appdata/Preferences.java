/*
 * Static accessors for the "collagemaker" SharedPreferences file, plus a few file helpers and a
 * one-off sticker migration. Every read goes through getPreferences and falls back to a fixed
 * default when the key is absent. Most boolean and string writes use apply(), which returns before
 * the value is written; migrateStickerPrefs uses commit() instead, so its changes are on disk when
 * it returns. getSavePath resolves the output folder, falling back to the same directory that
 * AppConfig.glitchCamDir names.
 */
package com.jalralin.collagemaker.appdata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.Logger2;
import unnamed.StringUtils;
import unnamed.ValuePair;

/**
 * Silences the lint warning that migrateStickerPrefs triggers by calling commit() rather than
 * apply().
 */
@SuppressLint("ApplySharedPref")
public class Preferences {

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setSavedCount(Context context, int count) {
        StringUtils.putInt(context, "SavedCount", count);
    }

    public static void setDeniedStorage(Context context, boolean denied) {
        getPreferences(context).edit().putBoolean("HasDeniedStorageAccess", denied).apply();
    }

    public static void setFirstPhotoInterstitialFinished(Context context, boolean finished) {
        getPreferences(context).edit().putBoolean("isFirstPhotoInterstitialFinished", finished).apply();
    }

    public static void setRated(Context context, boolean rated) {
        getPreferences(context).edit().putBoolean("isRated", rated).apply();
    }

    public static String getLanguage(Context context) {
        return getPreferences(context).getString("language", "");
    }

    public static int getOpenTime(Context context) {
        return getPreferences(context).getInt("OpenTime", 0);
    }

    public static int getPhotoSaveTimesSinceLastInterstitial(Context context) {
        return getPreferences(context).getInt("PhotoSaveTimesSinceLastInterstitial", 0);
    }

    public static int getRateCount(Context context) {
        return getPreferences(context).getInt("getRateCount", 0);
    }

    /**
     * A stored path is used only when FileUtils.isValidDirectory accepts it; otherwise the default
     * folder under external storage is used.
     */
    public static String getSavePath(Context context) {

        if (getPreferences(context).contains("savePath")) {
            String savedPath = getPreferences(context).getString("savePath", null);
            if (FileUtils.isValidDirectory(savedPath)) {
                return savedPath;
            }
        }

        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GlitchCam";
        File dir = new File(defaultPath);
        // A plain file that occupies the default path is deleted so that a directory of the same
        // name can be created.
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }

        // The default path is returned whether or not the directory exists afterwards.
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            dir.mkdirs();
            dir.isDirectory();
        }

        return defaultPath;
    }

    public static int getSavedCount(Context context) {
        return getPreferences(context).getInt("SavedCount", 0);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. A NullPointerException, such as one from a null context,
     * triggers a second lookup through the application context; null is returned only when that
     * also fails, and the caller's chained call then throws.
     */
    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences;
        try {
            preferences = context.getSharedPreferences("collagemaker", 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
            preferences = null;

            try {
                preferences = CollageMakerApplication.getAppContext().getSharedPreferences("collagemaker", 0);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (preferences == null) {
                Logger2.log("PreferenceException", "getSharedPreferences return null," + context);
            }
        }
        return preferences;
    }

    public static int getShowFullAdTag(Context context) {
        return getPreferences(context).getInt("ShowFullAdTag", 0);
    }

    public static String getUuid(Context context) {
        return getPreferences(context).getString("uuid", "");
    }

    public static boolean hasDeniedStorage(Context context) {
        return getPreferences(context).getBoolean("HasDeniedStorageAccess", false);
    }

    public static boolean isRated(Context context) {
        return getPreferences(context).getBoolean("isRated", false);
    }

    public static void deleteCachedJsonFiles(Context context) {
        // getFileStreamPath resolves inside the app's private files directory; a missing file is
        // fine and the delete result is ignored.
        context.getFileStreamPath("filter.json").delete();
        context.getFileStreamPath("sticker.json").delete();
    }

    /**
     * First marks missing sticker ranges, then moves each non-zero per-sticker value for indexes 1
     * to 68 into one list ordered by value. Example: vaporwave_3=500 and text_1=200 are stored as
     * "sticker_text_1,sticker_vaporwave_3".
     */
    public static void migrateStickerPrefs(Context context, SharedPreferences.Editor editor) {
        markMissingStickers(context, "sticker_vaporwave_", 17, 24);
        markMissingStickers(context, "sticker_vaporwave_", 25, 32);
        markMissingStickers(context, "sticker_vaporwave_", 33, 40);
        markMissingStickers(context, "sticker_vaporwave_", 41, 48);
        markMissingStickers(context, "sticker_vaporwave_", 49, 56);
        markMissingStickers(context, "sticker_vaporwave_", 57, 68);
        markMissingStickers(context, "sticker_text_", 9, 20);
        markMissingStickers(context, "sticker_text_", 21, 28);
        markMissingStickers(context, "sticker_text_", 29, 40);
        markMissingStickers(context, "sticker_gmoji_", 13, 24);
        markMissingStickers(context, "sticker_gmoji_", 25, 32);
        markMissingStickers(context, "sticker_gmoji_", 33, 44);
        ArrayList<ValuePair> list = new ArrayList<>();
        for (int i = 1; i < 69; i++) {
            long vaporwaveValue = c.b(context, "sticker_vaporwave_" + i);
            if (vaporwaveValue != 0L) {
                list.add(new ValuePair("sticker_vaporwave_" + i, Long.valueOf(vaporwaveValue)));
                // Removals are only buffered in the editor until the commit below.
                editor.remove("sticker_vaporwave_" + i);
            }
            long textValue = c.b(context, "sticker_text_" + i);
            if (textValue != 0L) {
                list.add(new ValuePair("sticker_text_" + i, Long.valueOf(textValue)));
                editor.remove("sticker_text_" + i);
            }
            long gmojiValue = c.b(context, "sticker_gmoji_" + i);
            if (gmojiValue != 0L) {
                list.add(new ValuePair("sticker_gmoji_" + i, Long.valueOf(gmojiValue)));
                editor.remove("sticker_gmoji_" + i);
            }
        }
        // This first commit writes the removals before the new summary keys are added.
        editor.commit();
        // 按数值升序排序
        Collections.sort(list,
                (left, right) -> Long.compare(((Long) left.second).longValue(), ((Long) right.second).longValue()));
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            builder.append((String) list.get(i).first);
            // No trailing comma; an empty list stores an empty string.
            if (i != size - 1) {
                builder.append(",");
            }
        }
        editor.putString("LocalStickers", builder.toString()).putBoolean("NewMark_Droste", true)
                .putBoolean("NewMark_BadTV2", true).putBoolean("NewMark_Monitor", true)
                .putBoolean("NewMark_Moire", true).putBoolean("NewMark_Negative2", true).commit();
    }

    public static boolean isShowProCelebrate(Context context) {
        return getPreferences(context).getBoolean("EnableShowProCelebrate", true);
    }

    public static boolean isShowTextNew(Context context) {
        // Once shouldHideNewMark is true the flag is stored as false, so every later call returns
        // false even if that condition changes.
        if (AppUtils.shouldHideNewMark(context)) {
            setShowTextNew(context, false);
            return false;
        }
        return getPreferences(context).getBoolean("EnableShowTextNew", true);
    }

    public static long getFirstEnterTime(Context context) {
        return getPreferences(context).getLong("FirstEnterTime", 0);
    }

    public static String getGpuModel(Context context) {
        return getPreferences(context).getString("gpuModel", "");
    }

    public static void setShowTextNew(Context context, boolean z) {
        getPreferences(context).edit().putBoolean("EnableShowTextNew", z).apply();
    }

    public static void setTextFont(Context context, String font) {
        // A null or empty font is ignored and the previously stored font is kept.
        if(!TextUtils.isEmpty(font)){
            getPreferences(context).edit().putString("KEY_TEXT_FONT", font).apply();
        }
    }

    public static void setShowFullAdTag(Context context, int i) {
        StringUtils.putInt(context, "ShowFullAdTag", i);
    }

    public static void markMissingStickers(Context context, String prefix, int start, int end) {
        // Stops at the first index for which c.e returns false and calls c.a once with a key such
        // as "sticker_text_11-20", where 11 is that index and 20 is end. If every index passes, or
        // start is greater than end, nothing is written.
        while (start <= end) {
            if (c.e(context, prefix + start))
                start++;
            else{
                c.a(context, prefix + start + "-" + end, false);
                return;
        }
        }
    }

    public static void copyFilterFiles(String dir) {
        // The destination is always AppConfig.glitchCamDir, even when getSavePath returns a
        // different folder.
        FileUtils.copyFile(dir + "/.frame", AppConfig.glitchCamDir + "/.frame");
        FileUtils.copyFile(dir + "/.filter", AppConfig.glitchCamDir + "/.filter");
    }

    public static void setPhotoSaveTimesSinceLastInterstitial(Context context, int i) {
        StringUtils.putInt(context, "PhotoSaveTimesSinceLastInterstitial", i);
    }

    public static boolean isAdTypeEnabled(Context context, String name) {
        // The key is "EnableAdType" plus the name, such as "EnableAdTypeAdmob" for an
        // AppConfig.adConfig entry; it defaults to true, so a network stays on until it is
        // explicitly stored as false.
        return getPreferences(context).getBoolean("EnableAdType" + name, true);
    }

    public static boolean isHighResolutionEnabled(Context context) {
        return getPreferences(context).getBoolean("EnableHighResolution", false);
    }

    public static void setShowProCelebrate(Context context, boolean i) {
        getPreferences(context).edit().putBoolean("EnableShowProCelebrate", i).apply();
    }
}
