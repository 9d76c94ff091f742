package unnamed;

import android.graphics.Matrix;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

public class MatrixDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonNode jsonNode, Type type, DeserializationContext deserializationContext) {
        // The text must be a JSON array of at most nine numbers in Matrix value order. Missing
        // entries stay 0, and a parse error returns an identity matrix.
        String element = jsonNode.asText();
        Matrix result = new Matrix();
        try {
            JSONArray array = new JSONArray(element);
            float[] values = new float[9];
            for(int i = 0; i < array.length(); i++){
                values[i] = (float)array.getDouble(i);
            }
            result.setValues(values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
