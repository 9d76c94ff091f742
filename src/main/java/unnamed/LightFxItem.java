/*
 * Builds a pack from store JSON with the base class's readJson, then adds the icon base URL read
 * from iconBaseURL and passed through resolveUrl.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A light-FX pack of the store: count numbered overlay images, each with an icon.
 */
public class LightFxItem extends BaseMusicInfo {
    /**
     * Start of the icons' URLs; icon i is this + i.
     */
    public String iconBaseUrl;

    public static LightFxItem fromJson(JSONObject json) {
        LightFxItem item = readJson(new LightFxItem(), json);
        item.iconBaseUrl = resolveUrl(json.optString("iconBaseURL"));
        return item;
    }
}
