/*
 * Builds a sticker pack description from a JSON object, returning null for null input. Scalar
 * fields come from opt lookups, so missing keys fall back to defaults instead of throwing. URLs go
 * through BaseMusicInfo.resolveUrl, and the pack id is lowercased and its last segment kept as the
 * name. An optional image object yields a list of points, and a stickerItems array yields one
 * entry per element. Exceptions inside these two parts are caught, so the method still returns a
 * pack with whatever was read.
 */
package unnamed;

import android.graphics.PointF;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerPackInfo extends BaseMusicInfo {
    public Size2 iconSize;
    public ImageInfo image;
    public List<StickerItem> stickerItems = new ArrayList<>();

    public static StickerPackInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        StickerPackInfo info = new StickerPackInfo();
        // The whole source object is kept as text alongside the parsed fields.
        info.rawJson = obj.toString();
        info.minVersion = obj.optInt("startVersion");
        info.activeType = obj.optInt("activeType");
        info.order = obj.optInt("order");
        info.sortOrder = obj.optInt("orderInTab");
        info.iconUrl = BaseMusicInfo.resolveUrl(obj.optString("iconURL"));
        info.unlockIconUrl = BaseMusicInfo.resolveUrl(obj.optString("unlockIconUrl"));
        info.sku = obj.optString("packageID");
        info.iconSize = Size2.parse(obj.optString("iconSize"));
        // org.json's optString returns an empty string rather than null for a missing key, so a
        // pack without packageID gets an empty sku and an empty name.
        if (info.sku != null) {
            info.sku = info.sku.toLowerCase(Locale.ENGLISH);
            // name is the lowercased id after its last dot, so "com.a.pack" gives "pack";
            // an id with no dot is used whole.
            int pos = info.sku.lastIndexOf(".");
            if (pos >= 0) {
                info.name = info.sku.substring(pos + 1);
            } else {
                info.name = info.sku;
            }
        }
        info.packageUrl = BaseMusicInfo.resolveUrl(obj.optString("packageURL"));
        // This runs after name is derived, so it receives the lowercased last segment of the id.
        if (info.activeType == 0) {
            androidx.core.app.c.a(CollageMakerApplication.getContext(), info.name, false);
        }
        JSONObject imgObj = obj.optJSONObject("image");
        ImageInfo imageInfo = null;
        if (imgObj != null) {
            imageInfo = new ImageInfo();
            // Any failure in this block, such as a missing pointFs array or a coordinate that is
            // not a number, is caught and printed. The image is still kept, with the points parsed
            // before the failure.
            try {
                imgObj.optString("mask");
                JSONArray pointArray = imgObj.optJSONArray("pointFs");
                imageInfo.cells = new ArrayList<>();
                for (int i = 0; i < pointArray.length(); i++) {
                    String item = pointArray.optString(i);
                    // "x,y"; without a comma after the first character the point is (-1, -1)
                    PointF point;
                    int comma;
                    // For example, "3.5,7" gives the point (3.5, 7). A part that is not a number,
                    // like "a,7", throws and ends the point loop.
                    if (item != null && (comma = item.indexOf(',')) > 0) {
                        point = new PointF(Float.parseFloat(item.substring(0, comma)),
                                Float.parseFloat(item.substring(comma + 1)));
                    } else {
                        point = new PointF(-1.0F, -1.0F);
                    }
                    imageInfo.cells.add(point);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.image = imageInfo;
        JSONArray stickerItemsArray = obj.optJSONArray("stickerItems");
        if (stickerItemsArray != null && stickerItemsArray.length() > 0) {
            // Every element adds one entry, null when it is not an object, so stickerItems keeps
            // the same indexes as the JSON array.
            for (int i = 0; i < stickerItemsArray.length(); i++) {
                JSONObject itemObj = stickerItemsArray.optJSONObject(i);
                StickerItem stickerItem = null;
                if (itemObj != null) {
                    try {
                        stickerItem = new StickerItem();
                        stickerItem.path = itemObj.optString("name");
                        // optDouble returns NaN for a missing key, so absent top, left or right
                        // values become NaN floats rather than 0.
                        stickerItem.y = (float) itemObj.optDouble("top");
                        stickerItem.x = (float) itemObj.optDouble("left");
                        stickerItem.end = (float) itemObj.optDouble("right");
                    } catch (Exception e) {
                        Logger2.log("Sticker", "createByJsonObject Exception : " + e.getMessage());
                        e.printStackTrace();
                        stickerItem = null;
                    }
                }
                info.stickerItems.add(stickerItem);
            }
        }
        return info;
    }
}
