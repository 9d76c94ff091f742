/*
 * Stateless singleton value reader that hands each android JsonReader to
 * ReportJsonParser.readValue and returns what it reads.
 */
package unnamed;

import android.util.JsonReader;

import java.io.IOException;

final class JsonReaderAdapter2 implements ReportJsonParser.JsonValueReader {

  private static final JsonReaderAdapter2 INSTANCE = new JsonReaderAdapter2();

  private JsonReaderAdapter2() {
  }

  public static ReportJsonParser.JsonValueReader getInstance() {
    return INSTANCE;
  }

  @Override
  public Object read(JsonReader reader) throws IOException {
    return ReportJsonParser.readValue(reader);
  }
}
