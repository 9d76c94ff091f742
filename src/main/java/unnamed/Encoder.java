/*
 * Encoder over Request values that also writes any value to an output object.
 */
package unnamed;

import java.io.IOException;

public interface Encoder<T> extends ValueEncoder<T, Request> {
    void encode(Object value, Object output) throws IOException;
}
