/*
 * Stateless singleton that implements JsonValueReader by handing each read to
 * JsonValues.readElement, so one shared instance serves every caller.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonValueReaderImpl implements JsonValues.JsonValueReader {
    private static final JsonValueReaderImpl INSTANCE = new JsonValueReaderImpl();

    private JsonValueReaderImpl() {
    }

    public static JsonValues.JsonValueReader getInstance() {
        return INSTANCE;
    }

    @Override // unnamed.JsonValues.JsonValueReader
    public Object read(JsonReader jsonReader) throws IOException {
        return JsonValues.readElement(jsonReader);
    }
}
