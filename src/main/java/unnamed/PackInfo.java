/*
 * Builds a downloadable pack entry from a store JSON object, then derives its local file path and
 * English display name. fromJson fills inherited fields through JSONObject opt lookups, so missing
 * keys give 0, false or empty strings instead of errors. getLocalPath and getDisplayName read the
 * fields set there.
 */
package unnamed;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class PackInfo extends FontItem {
    public String backgroundUrl;
    public String thumbUrl;

    public static PackInfo fromJson(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        PackInfo packInfo = new PackInfo();
        packInfo.rawJson = jSONObject.toString();
        packInfo.minVersion = jSONObject.optInt("startVersion");
        packInfo.activeType = jSONObject.optInt("activeType");
        packInfo.order = jSONObject.optInt("order");
        // The same "order" value fills both order and sortOrder.
        packInfo.sortOrder = jSONObject.optInt("order");
        packInfo.noExt = jSONObject.optBoolean("noSuffix");
        packInfo.iconUrl = BaseMusicInfo.resolveUrl(jSONObject.optString("iconURL"));
        packInfo.unlockIconUrl = BaseMusicInfo.resolveUrl(jSONObject.optString("unlockIconUrl"));
        packInfo.sku = jSONObject.optString("packageID");
        packInfo.backgroundUrl = BaseMusicInfo.resolveUrl(jSONObject.optString("backgroundRUL"));
        packInfo.thumbUrl = BaseMusicInfo.resolveUrl(jSONObject.optString("thumbURL"));
        if (packInfo.sku != null) {
            packInfo.sku = packInfo.sku.toLowerCase(Locale.ENGLISH);
            // name is the lowercased id after its last dot. For example, "com.x.neon" gives
            // "neon", and an id with no dot is used whole.
            int lastIndexOf = packInfo.sku.lastIndexOf(".");
            if (lastIndexOf >= 0) {
                packInfo.name = packInfo.sku.substring(lastIndexOf + 1);
            } else {
                packInfo.name = packInfo.sku;
            }
        }
        if (packInfo.activeType == 0) {
            androidx.core.app.c.a(CollageMakerApplication.getContext(), packInfo.name, false);
        }
        packInfo.packageUrl = BaseMusicInfo.resolveUrl(jSONObject.optString("packageURL"));
        if (packInfo.packageUrl != null) {
            // fileName is the URL's last path segment. For example, ".../fonts/neon.zip" gives
            // "neon.zip". With no slash, lastIndexOf returns -1 and the whole URL is kept.
            packInfo.fileName = packInfo.packageUrl.substring(packInfo.packageUrl.lastIndexOf("/") + 1);
        }
        packInfo.themeConfig = ThemeConfig.fromJson(jSONObject.optJSONObject("salePage"));
        return packInfo;
    }

    /**
     * For activeType -1 the bare fileName is returned. Otherwise the result is the font folder for
     * name plus fileName, which is rebuilt from packageUrl when still null. For example, name
     * "neon" with "neon.zip" gives glitchCamDir + "/.font/neon/neon.zip".
     */
    public String getLocalPath() {
        if (this.activeType == -1) {
            return this.fileName;
        }
        if (this.fileName == null && this.packageUrl != null) {
            this.fileName = this.packageUrl.substring(this.packageUrl.lastIndexOf("/") + 1);
        }
        return StoragePaths.getFontPath(this.name) + File.separator + this.fileName;
    }

    /**
     * Returns the first element of the theme text map's "en" entry. Any failure gives the empty
     * string, including a null themeConfig or a missing "en" entry (which makes requireNonNull
     * throw).
     */
    public String getDisplayName() {
        String str = "";
        try {
            return Objects.requireNonNull(this.themeConfig.textMap.get("en")).first;
        } catch (Exception e) {
            return str;
        }
    }
}
