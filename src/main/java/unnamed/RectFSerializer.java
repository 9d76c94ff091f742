/*
 * Arrays.toString gives text such as "[1.0, 2.0, 3.0, 4.0]", which is valid JSON array syntax, so
 * the rect is stored as one string value that RectFDeserializer parses again.
 */
package unnamed;

import android.graphics.RectF;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;

/** Writes a RectF as the text of a JSON array: left, top, right, bottom. */
public class RectFSerializer implements JsonSerializer<RectF> {
    @Override
    public JsonElement serialize(RectF rect, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(Arrays.toString(new float[]{rect.left, rect.top, rect.right, rect.bottom}));
    }
}
