/*
 * Builds a ThemeConfig from a theme JSON object, filling the preview image, the sample images with
 * their sizes, the title colour, the package size and the per-key text pairs. org.json's optString
 * returns an empty string for missing keys, so most string fields are never null. parseSize turns
 * a "width,height" string into a Size2 and returns (-1, -1) when it cannot.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主题配置
 */
public class ThemeConfig {
    //主题预览大图
    public String headImageUrl;
    //预览大图尺寸
    public Size2 headImageSize;
    //示例图
    public List<Pair2<String, Size2>> sampleImages;
    //颜色
    public String titleColor;
    //对应包的大小
    public String packageSize;
    //文字
    public Map<String, TextPair> textMap;

    /**
     * 解析json获取ThemeConfig对象
     *
     * @param json json对象
     * @return ThemeConfig 对象
     */
    public static ThemeConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ThemeConfig config = new ThemeConfig();
        config.headImageUrl = BaseMusicInfo.resolveUrl(json.optString("headImageURL"));
        // The explicit null default sends a missing key to parseSize as null, which yields (-1,
        // -1).
        config.headImageSize = parseSize(json.optString("headImageSize", null));
        // 解析示例的图片地址和尺寸
        JSONArray sampleImagesArray = json.optJSONArray("sampleImages");
        JSONArray sampleImageSizesArray = json.optJSONArray("sampleImageSizes");
        // If either array is missing, sampleImages stays null rather than becoming an empty list.
        if (sampleImagesArray != null && sampleImageSizesArray != null) {
            // URLs and sizes are paired by index, and any extra entries are dropped. Three URLs
            // with two sizes give two pairs.
            int imageCount = Math.min(sampleImagesArray.length(), sampleImageSizesArray.length());
            config.sampleImages = new ArrayList<>(imageCount);
            for (int i = 0; i < imageCount; i++) {
                Pair2<String, Size2> pair = new Pair2<>(
                        BaseMusicInfo.resolveUrl(sampleImagesArray.optString(i)),
                        parseSize(sampleImageSizesArray.optString(i)));
                config.sampleImages.add(pair);
            }
        }
        // 解析颜色
        config.titleColor = json.optString("titleColor");
        // 解析包大小
        config.packageSize = json.optString("packageSize");
        //解析描述
        json.optString("description");
        // textMap is always created, so it is non-null even when the JSON has no textMap object.
        config.textMap = new HashMap<>();
        JSONObject textMapArray = json.optJSONObject("textMap");
        if (textMapArray != null) {
            Iterator<String> keys = textMapArray.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject textPairArray = textMapArray.optJSONObject(key);
                TextPair value;
                // A key whose value is not a JSON object is still stored, mapped to null.
                if (textPairArray == null) {
                    value = null;
                } else {
                    value = new TextPair();
                    value.first = textPairArray.optString("title");
                    textPairArray.optString("description");
                    value.second = textPairArray.optString("buttonTitle");
                }
                config.textMap.put(key, value);
            }
        }
        return config;
    }

    private static Size2 parseSize(String size) {
        if (size != null) {
            // find() takes the first "digits,digits" run anywhere in the string. For example,
            // "640,480" gives 640x480, while "640x480" has no match and gives (-1, -1).
            Pattern pattern = Pattern.compile("(\\d+),(\\d+)");
            Matcher matcher = pattern.matcher(size);
            if (matcher.find() && matcher.groupCount() >= 2) {
                // A run of digits too large for an int makes parseInt throw NumberFormatException.
                int width = Integer.parseInt(matcher.group(1));
                int height = Integer.parseInt(matcher.group(2));
                return new Size2(width, height);
            }
        }
        return new Size2(-1, -1);
    }
}
