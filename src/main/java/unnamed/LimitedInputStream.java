/*
 * Wraps an input stream so that, after mark(n), reads and skips stop at n bytes until reset.
 * Integer.MIN_VALUE in availableBytes means no limit. Once the budget reaches 0, read and skip
 * return -1 as if the stream had ended, even if the inner stream has more data.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    /**
     * Remaining byte budget since the last mark; the sentinel value means unlimited.
     */
    private int availableBytes = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * With a budget of 10, a request for 25 becomes 10, and a request for 4 stays 4; a budget of 0
     * returns -1.
     */
    private long getBytesToRead(long j) {
        int i = this.availableBytes;
        if (i == 0) {
            return -1;
        }
        return (i == Integer.MIN_VALUE || j <= ((long) i)) ? j : (long) i;
    }

    private void updateAvailableBytesAfterRead(long j) {
        int i = this.availableBytes;
        // A -1 result, meaning end of stream, is not subtracted from the budget.
        if (i != Integer.MIN_VALUE && j != -1) {
            this.availableBytes = (int) (((long) i) - j);
        }
    }

    public int available() throws IOException {
        int i = this.availableBytes;
        return i == Integer.MIN_VALUE ? super.available() : Math.min(i, super.available());
    }

    public void mark(int i) {
        super.mark(i);
        // Capping reads at the readlimit keeps the stream within the range the mark can still
        // rewind over.
        this.availableBytes = i;
    }

    public int read() throws IOException {
        if (getBytesToRead(1) == -1) {
            return -1;
        }
        int read = super.read();
        updateAvailableBytesAfterRead(1);
        return read;
    }

    public void reset() throws IOException {
        super.reset();
        // After rewinding, the cap is lifted until the next mark.
        this.availableBytes = Integer.MIN_VALUE;
    }

    public long skip(long j) throws IOException {
        long bytesToRead = getBytesToRead(j);
        if (bytesToRead == -1) {
            return -1;
        }
        long skip = super.skip(bytesToRead);
        updateAvailableBytesAfterRead(skip);
        return skip;
    }

    public int read(byte[] bArr, int i, int i2) throws IOException {
        int bytesToRead = (int) getBytesToRead((long) i2);
        if (bytesToRead == -1) {
            return -1;
        }
        int read = super.read(bArr, i, bytesToRead);
        updateAvailableBytesAfterRead((long) read);
        return read;
    }
}
