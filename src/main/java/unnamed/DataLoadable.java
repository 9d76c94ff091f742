/*
 * Reads an entire data source into one growable byte array and passes the filled part to a
 * subclass through consume. load opens the source, reads in 16 KiB steps until end of stream or
 * cancellation, and closes the source in every case. cancelLoad may run on another thread.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

public abstract class DataLoadable extends Chunk {

    /**
     * Volatile so the read loop sees a cancel set from another thread; nothing resets it.
     */
    private volatile boolean canceled;
    private byte[] data;
    private int bytesRead;

    public DataLoadable(ByteReader dataSource, ReadSpec dataSpec, int type, int trigger,
                               TrackKey trackKey, int trackSelectionData, byte[] data) {
        super(dataSource, dataSpec, type, trigger, trackKey, trackSelectionData);
        this.data = data;
    }

    @Override
    public final void load() throws IOException {
        try {
            dataSource.open(dataSpec);
            int result = 0;
            bytesRead = 0;
            // Before each read the buffer grows so 16 KiB of room follows bytesRead: a 16384-byte
            // buffer after one full read becomes 32768.
            while (result != -1 && !canceled) {
                if (data == null) {
                    data = new byte[16*1024];
                }
                else if (data.length < bytesRead + 16*1024) {
                    data = Arrays.copyOf(data, data.length + 16*1024);
                }
                result = dataSource.read(data, bytesRead, 16*1024);
                if (result != -1) {
                    bytesRead += result;
                }
            }
            // When canceled, consume is skipped, but getData still returns whatever was read.
            if (!canceled) {
                consume(data, bytesRead);
            }
        } finally {
            IoUtils.closeQuietly(dataSource);
        }
    }

    @Override
    public final boolean isLoadCanceled() {
        return canceled;
    }

    @Override
    public long getLoadedBytes() {
        return bytesRead;
    }

    @Override
    public final void cancelLoad() {
        canceled = true;
    }


    protected abstract void consume(byte[] data, int size) throws IOException;

    public byte[] getData() {
        return data;
    }
}
