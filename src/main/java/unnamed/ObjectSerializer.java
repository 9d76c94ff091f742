/*
 * Converts an object to text, either returned as a String or written to a Writer.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public interface ObjectSerializer {
    String toText(Object obj);

    void writeTo(Object obj, Writer writer) throws IOException;
}
