/*
 * A mutable bean filled from one catalogue JSON object by readJson, which every kind of item
 * shares. Missing keys fall back to org.json's defaults, so an entry without activeType counts as
 * free. URLs go through resolveUrl, and the locked check looks only at activeType.
 */
package unnamed;

import android.text.TextUtils;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppConfig;

import org.json.JSONObject;

/**
 * One item of the store catalogues (filter, font, light-FX, frame, sticker and music packs): its
 * product, lock kind, versions, order and where its files are.
 */
public class BaseMusicInfo {
    /**
     * The catalogue entry as read, kept to rebuild the item after a restore.
     */
    public String rawJson;
    /**
     * The product id ("packageID").
     */
    public String sku;
    /**
     * The item's key: the lower-case last part of its product id. Lock flags, download states and
     * local folders are kept under it.
     */
    public String name;
    /**
     * How the item is unlocked: 0 free, 1 by a rewarded ad, 2 by purchase or Pro, -1 built in.
     */
    public int activeType;
    /**
     * The lowest app version code that can use the item.
     */
    public int minVersion;
    /**
     * Position in the editor's lists.
     */
    public int order;
    /**
     * Position in the store.
     */
    public int sortOrder;
    public boolean showInTab;
    /**
     * The item's file names carry their own extension, so ".png" is not appended.
     */
    public boolean noExt;
    public String iconUrl;
    public String unlockIconUrl;
    /**
     * The pack's file, or the start of its numbered files' URLs.
     */
    public String packageUrl;
    /**
     * The number of numbered files in the pack.
     */
    public int count;
    /**
     * Shown before each file number, "F" gives "F1-F12".
     */
    public String prefix;
    /**
     * Listed in the editor even while locked or not downloaded.
     */
    public boolean alwaysVisible;
    public long downloadTime;
    public ThemeConfig themeConfig;

    /**
     * Locked until a rewarded ad (or the remove-ads purchase) unlocks it.
     */
    public boolean isLocked() {
        // Only 1 counts; purchase-locked items (2) are not reported here.
        return activeType == 1;
    }

    /**
     * A catalogue URL: empty gives null, a path without a scheme is taken under the store's base
     * URL.
     */
    public static String resolveUrl(String url) {
        // TextUtils.isEmpty also covers null, and optString gives "" for a missing key, so absent
        // URLs end up as null.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // E.g. "icons/a.png" becomes storeBaseUrl followed by "icons/a.png", while anything
        // containing "://" is kept as it is.
        return url.contains("://") ? url : AppConfig.storeBaseUrl + url;
    }

    /**
     * Reads the fields every catalogue entry has. A free item is unlocked at once.
     */
    static <T extends BaseMusicInfo> T readJson(T info, JSONObject json) {
        info.rawJson = json.toString();
        info.sku = json.optString("packageID");
        // name is derived from sku, so this line must follow it.
        info.name = androidx.core.app.c.i(info.sku);
        // Missing keys read as 0, "" or false, so a bare entry is free, has version 0 and comes
        // first in order.
        info.activeType = json.optInt("activeType");
        info.minVersion = json.optInt("startVersion");
        info.order = json.optInt("order");
        info.sortOrder = json.optInt("orderInTab");
        info.noExt = json.optBoolean("noSuffix");
        info.iconUrl = resolveUrl(json.optString("iconURL"));
        info.unlockIconUrl = resolveUrl(json.optString("unlockIconUrl"));
        info.packageUrl = resolveUrl(json.optString("packageURL"));
        info.count = json.optInt("count");
        info.prefix = json.optString("prefix");
        info.alwaysVisible = json.optBoolean("alwaysVisible");
        // optJSONObject gives null when salePage is absent or not an object, and that null goes to
        // ThemeConfig.fromJson.
        info.themeConfig = ThemeConfig.fromJson(json.optJSONObject("salePage"));
        if (info.activeType == 0) {
            // The call is keyed by name, so name must be set before it.
            androidx.core.app.c.a(CollageMakerApplication.getContext(), info.name, false);
        }
        // Returns the same object that was passed in, typed as the caller's subclass.
        return info;
    }
}
