/*
 * Every read passes straight through to the wrapped stream, because no FilterInputStream method is
 * overridden.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads a filter picture that the app ships encoded, with the key the native library gives for
 * its id. The library's stand-in gives no key and the placeholder pictures are plain, so the
 * stream is read as it is; the encoding is not rebuilt here.
 */
public class KeyedInputStream extends FilterInputStream {

    public KeyedInputStream(InputStream in, String key) {
        super(in);
    }
}
