/*
 * Parses the element's string value as a JSON array and copies its first four numbers into a fresh
 * RectF. Malformed text, or fewer than four entries, causes a JSONException that is printed, and
 * an all-zero rect is returned instead of failing the Gson read.
 */
package unnamed;

import android.graphics.RectF;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

/** Reads the text RectFSerializer writes: a JSON array of left, top, right, bottom. */
public class RectFDeserializer implements JsonDeserializer<RectF> {
    @Override
    public RectF deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        RectF result = new RectF();
        try {
            // getAsString expects the string primitive the serializer writes, such as [1.0, 2.0,
            // 3.0, 4.0].
            JSONArray array = new JSONArray(json.getAsString());
            result.set((float) array.getDouble(0), (float) array.getDouble(1),
                    (float) array.getDouble(2), (float) array.getDouble(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
