/*
 * Builds the download URL and the local cache path of a downloadable asset, choosing a folder by
 * the item's type byte.
 */
package unnamed;

import com.jalralin.collagemaker.appdata.AppConfig;
import com.torsavia.glitchvideo.edit.save.SaveHelper;

/*
 * 资源相关的地址
 */
public class ItemUris {
    /**
     * 获取每种资源的地址
     */
    static String buildUrl(byte type, String url) {
        // Type 1 is music, 2 filter, 3 effect and 4 the glitchcam bg folder; any other value uses
        // the VideoGlitch root. For example, type 2 with "a.zip" gives storeBaseUrl +
        // "VideoGlitch/filter/a.zip".
        switch (type) {
            case 1:
                url = StringUtils.concat(AppConfig.storeBaseUrl + "VideoGlitch/music/", url);
                break;
            case 2:
                url = StringUtils.concat(AppConfig.storeBaseUrl + "VideoGlitch/filter/", url);
                break;
            case 3:
                url = StringUtils.concat(AppConfig.storeBaseUrl + "VideoGlitch/effect/", url);
                break;
            case 4:
                url = StringUtils.concat(AppConfig.storeBaseUrl + "glitchcam/bg/", url);
                break;
            default:
                url = StringUtils.concat(AppConfig.storeBaseUrl + "VideoGlitch/", url);
                break;
        }
        return url;
    }

    public static String getLocalPath(EffectInfo2 info) {
        // A null item gives an empty string, not null.
        if (info == null) {
            return "";
        }
        byte type = info.type;
        String fileName = info.fileName;
        // Only types 2 and 3 get their own cache subfolders; every other type shares the cache
        // root.
        switch (type) {
            case 2:
                return SaveHelper.getCachePath() + "/n2efvfb/" + fileName;
            case 3:
                return SaveHelper.getCachePath() + "/dvneo5f/" + fileName;
            default:
                return SaveHelper.getCachePath() + "/" + fileName;

        }
    }
}
