/*
 * Turns a Gson string element holding JSON array text into an android Matrix by copying up to nine
 * numbers into its 3x3 values in row-major order.
 */
package unnamed;

import android.graphics.Matrix;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;

public class MatrixDeserializer implements JsonDeserializer<Matrix> {
    @Override
    public Matrix deserialize(JsonElement jsonNode, Type type, JsonDeserializationContext deserializationContext) {
        String element = jsonNode.getAsString();
        Matrix result = new Matrix();
        try {
            JSONArray array = new JSONArray(element);
            // Entries the array does not supply stay 0, so "[1,0,0,0,1,0]" leaves the last row all
            // zero.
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
