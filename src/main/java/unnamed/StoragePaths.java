/*
 * Holds store URLs and on-device folders. The JSON index URLs are built once from
 * AppConfig.storeBaseUrl plus a fixed relative path. The getters join AppConfig.glitchCamDir with
 * a hidden per-category folder and a name.
 */
package unnamed;

import com.jalralin.collagemaker.appdata.AppConfig;

public class StoragePaths {
    /**
     * These static finals are computed once when the class initializes, from the storeBaseUrl
     * value at that moment. A later change to storeBaseUrl is not picked up.
     */
    public static final String FILTER_PACKS_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/filter/android_filter_packs7.json");
    public static final String FONT_JSON_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/font_android/font.json");
    public static final String FRAME_PACKS_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/frame/android_frame_packs7.json");
    public static final String LIGHTFX_PACKS_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/lightfx/android_lightfx_packs7.json");
    public static final String MUSIC_JSON_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/music_android/music.json");
    public static final String STICKER_PACKS_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/stickers/android_sticker_packs7.json");
    public static final String UPDATE_CONFIG_PATH = StringUtils.concat(new StringBuilder(), AppConfig.storeBaseUrl,
            "glitchcam/update_config3.json");

    public static String getFilterPath(String str) {
        return AppConfig.glitchCamDir + "/.filter/" + str;
    }

    /**
     * For example, getFontPath("neon") gives glitchCamDir + "/.font/neon", and
     * PackInfo.getLocalPath adds the file name after it. A null name becomes the text "null"
     * through string concatenation.
     */
    public static String getFontPath(String str) {
        return AppConfig.glitchCamDir + "/.font/" + str;
    }

    public static String getFramePath(String str) {
        return AppConfig.glitchCamDir + "/.frame/" + str;
    }

    public static String getLightFxPath(String str) {
        return AppConfig.glitchCamDir + "/.lightfx/" + str;
    }
}
