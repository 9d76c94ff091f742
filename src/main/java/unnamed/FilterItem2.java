/*
 * Builds a store filter pack from its JSON: the shared fields through readJson, then the thumbnail
 * base URL and the colour.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A filter pack of the store: count numbered filter images, each with a thumbnail.
 */
public class FilterItem2 extends BaseMusicInfo {
    /**
     * Start of the thumbnails' URLs; thumbnail i is this + i + ".jpg".
     */
    public String thumbBaseUrl;
    /**
     * The pack's colour, "#RRGGBB".
     */
    public String color;

    /**
     * Returns null for null JSON. A missing "color" key leaves color as the empty string, because
     * optString falls back to "".
     */
    public static FilterItem2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FilterItem2 item = readJson(new FilterItem2(), json);
        item.thumbBaseUrl = resolveUrl(json.optString("thumbURL"));
        item.color = json.optString("color");
        return item;
    }
}
