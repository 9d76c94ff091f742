/*
 * Supplies an id, an InputStream to read, and the file entry behind its data.
 */
package unnamed;

import java.io.InputStream;

interface StreamSource {
    String getId();
    InputStream openStream();
    Payloads.FilesPayload.FileEntry getDataSource();
}
