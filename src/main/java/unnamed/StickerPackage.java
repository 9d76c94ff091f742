/*
 * Parses the catalogue JSON into a version and a list of FrameConfig entries. Each item is first
 * read by BaseMusicInfo.readJson, skipped if it needs a newer app version, and then given the
 * sticker fields below. A missing or malformed items array fails the whole parse, while an entry
 * that is not an object is only skipped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sticker catalogue: its version and the stickers this app version can use.
 */
public class StickerPackage {
    public int version;
    public List<FrameConfig> items = new ArrayList<>();

    /**
     * Null when the text is not a catalogue.
     */
    public static StickerPackage fromJson(String jsonText, int appVersion) {
        try {
            JSONObject json = new JSONObject(jsonText);
            StickerPackage stickerPackage = new StickerPackage();
            // optInt makes a missing version read as 0 instead of failing.
            stickerPackage.version = json.optInt("version");
            // getJSONArray throws when items is missing, and the catch then returns null for the
            // whole catalogue.
            JSONArray array = json.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (itemJson == null) {
                    continue;
                }
                FrameConfig sticker = BaseMusicInfo.readJson(new FrameConfig(), itemJson);
                // Example: minVersion 40 with appVersion 38 drops the item; equal versions keep
                // it.
                if (sticker.minVersion > appVersion) {
                    continue;
                }
                // An entry with no enabled field counts as enabled.
                sticker.enabled = itemJson.optBoolean("enabled", true);
                sticker.path = BaseMusicInfo.resolveUrl(itemJson.optString("path"));
                // A missing alpha keeps whatever value readJson or the FrameConfig default left.
                sticker.alpha = (float) itemJson.optDouble("alpha", sticker.alpha);
                sticker.position = itemJson.optInt("position");
                sticker.timestamp = itemJson.optLong("timestamp");
                sticker.title = itemJson.optString("title");
                sticker.width = itemJson.optInt("width");
                sticker.height = itemJson.optInt("height");
                stickerPackage.items.add(sticker);
            }
            return stickerPackage;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
