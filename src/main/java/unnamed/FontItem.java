/*
 * Builds a store font from JSON and works out its file name, taken from the JSON or else from its
 * package URL.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A font of the store: one font file, listed under its category and language.
 */
public class FontItem extends BaseMusicInfo {
    public String fileName;
    /**
     * The store tab it is listed under, e.g. "Basic_1".
     */
    public String category;
    public String language;

    public static FontItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FontItem item = readJson(new FontItem(), json);
        item.category = json.optString("category");
        item.language = json.optString("language");
        // The default is null, not "", so a missing key lets getFileName fall back to the URL.
        item.fileName = json.optString("fileName", null);
        return item;
    }

    /**
     * The font file's name in the item's folder; by default the last part of its URL.
     */
    public String getFileName() {
        if (fileName == null && packageUrl != null) {
            // The result is cached in fileName: "a/b/Font.ttf" gives "Font.ttf". A URL with no
            // slash is used whole, since lastIndexOf returns -1. The result is null when both
            // values are null.
            fileName = packageUrl.substring(packageUrl.lastIndexOf('/') + 1);
        }
        return fileName;
    }
}
