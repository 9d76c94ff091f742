/*
 * Singleton JsonValueReader that passes each read to JsonValues.readValue, so the one shared
 * instance can be used wherever that interface is expected.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonReaderAdapter implements JsonValues.JsonValueReader {

  private static final JsonReaderAdapter INSTANCE = new JsonReaderAdapter();

  private JsonReaderAdapter() {
    // Prevents instantiation
  }

  public static JsonValues.JsonValueReader getInstance() {
    return INSTANCE;
  }

  @Override
  public Object read(JsonReader reader) throws IOException {
    return JsonValues.readValue(reader);
  }
}
