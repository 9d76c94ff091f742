/*
 * Builds a music entry from a JSON descriptor. It keeps the raw text and copies fields with the
 * opt getters, so missing keys become 0, false or empty strings rather than errors. Null input
 * gives null.
 */
package unnamed;

import com.jalralin.collagemaker.CollageMakerApplication;

import org.json.JSONObject;

public class MusicInfo extends BaseMusicInfo {
    // music的信息
    public String displayName;
    public String musicName;
    public String author;
    public String copyrightUrl;
    public int length;

    public static MusicInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        MusicInfo info = new MusicInfo();
        info.rawJson = json.toString();

        // Several JSON keys differ from the field names: startVersion becomes minVersion,
        // orderInTab becomes sortOrder, noSuffix becomes noExt, and packageID becomes sku.
        info.minVersion = json.optInt("startVersion");
        info.activeType = json.optInt("activeType");
        info.order = json.optInt("order");
        info.showInTab = json.optBoolean("showInTab");
        info.sortOrder = json.optInt("orderInTab");
        info.noExt = json.optBoolean("noSuffix");

        info.displayName = json.optString("displayName");
        info.musicName = json.optString("musicName");
        info.author = json.optString("author");
        info.copyrightUrl = json.optString("copyrightUrl");
        info.length = json.optInt("length");

        // The icon, unlock-icon and package URLs all pass through BaseMusicInfo.resolveUrl before
        // they are stored.
        info.iconUrl = BaseMusicInfo.resolveUrl(json.optString("iconURL"));
        info.unlockIconUrl = BaseMusicInfo.resolveUrl(json.optString("unlockIconUrl"));

        info.sku = json.optString("packageID");

        if (info.sku != null) {
            info.name = androidx.core.app.c.i(info.sku);
        }
        // For activeType 0 this calls into the application context, so the application must
        // already be initialised. It uses name, so that must be set first.
        if (info.activeType == 0) {
            androidx.core.app.c.a(CollageMakerApplication.getContext(), info.name, false);
        }
        info.packageUrl = BaseMusicInfo.resolveUrl(json.optString("packageURL"));

        return info;
    }
}
