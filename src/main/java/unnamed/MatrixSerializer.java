/*
 * Gson serializer that flattens a Matrix into one JSON value: getValues copies the nine entries in
 * row-major order, and Arrays.toString renders them as bracketed, comma-separated text.
 */
package unnamed;

import android.graphics.Matrix;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Arrays;

/** Writes a Matrix as the text of a JSON array of its nine values, as MatrixDeserializer reads it. */
public class MatrixSerializer implements JsonSerializer<Matrix> {
    @Override
    public JsonElement serialize(Matrix matrix, Type type, JsonSerializationContext context) {
        float[] values = new float[9];
        matrix.getValues(values);
        // The result is a JSON string primitive, not a JSON array, so a reader must parse the text
        // back into numbers.
        return new JsonPrimitive(Arrays.toString(values));
    }
}
