/*
 * Wraps an InputSource with a growable look-ahead buffer, so bytes can be peeked and later read or
 * skipped without fetching them twice. Peeked bytes sit at the front of buffer: bufferLimit counts
 * them, and bufferPosition marks how far the current peek has gone. Read, readFully, skipFully and
 * peek take buffered bytes first and go to the source only for the rest. They shift what remains
 * down to index 0 and advance position; getPeekPosition adds the peek cursor to position. Every
 * source access goes through readFromSource, which checks for thread interruption and turns end of
 * input into -1 or an EOFException.
 */
package unnamed;

import java.io.EOFException;
import java.util.Arrays;

public final class BufferedExtractorInput implements ExtractorInput {
    /**
     * Static, so one array is shared by every instance; it only receives bytes that are thrown
     * away.
     */
    private static final byte[] SCRATCH_BUFFER = new byte[4096];
    private byte[] buffer;
    private int bufferLimit;
    /**
     * Peek cursor into buffer; ensureBuffered moves it forward, and every consuming call resets it
     * to 0.
     */
    private int bufferPosition;
    private final InputSource dataSource;
    private long position;
    private final long streamLength;

    public BufferedExtractorInput(InputSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.streamLength = length;
        this.buffer = new byte[8192];
    }

    /**
     * Takes only buffered bytes when there are any; otherwise it makes a single source call, so
     * the count may be below length, and it returns -1 at end of input.
     */
    public int read(byte[] target, int offset, int length) {
        int bytesRead = readFromBuffer(target, offset, length);
        if (bytesRead == 0) {
            bytesRead = readFromSource(target, offset, length, 0, true);
        }
        advancePosition(bytesRead);
        return bytesRead;
    }

    /**
     * The loop passes the running count as bytesAlreadyRead, so with 3 buffered bytes and length
     * 10 the source is asked for 7 bytes at offset + 3. End of input after a partial read throws
     * EOFException instead of returning false.
     */
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        int bytesRead = readFromBuffer(target, offset, length);
        while (bytesRead < length && bytesRead != -1) {
            bytesRead = readFromSource(target, offset, length, bytesRead, allowEndOfInput);
        }
        advancePosition(bytesRead);
        return bytesRead != -1;
    }

    public long getPosition() {
        return this.position;
    }

    public void resetPeekPosition() {
        this.bufferPosition = 0;
    }

    private void advancePosition(int bytesRead) {
        if (bytesRead != -1) {
            this.position += bytesRead;
        }
    }

    /**
     * Example: with 10 buffered bytes, discarding 4 moves the last 6 to index 0 and returns 4; the
     * peek cursor is reset either way.
     */
    private int discardFromBuffer(int bytesToDiscard) {
        int discarded = Math.min(this.bufferLimit, bytesToDiscard);
        this.bufferLimit -= discarded;
        this.bufferPosition = 0;
        byte[] data = this.buffer;
        System.arraycopy(data, discarded, data, 0, this.bufferLimit);
        return discarded;
    }

    /**
     * Consumes rather than looks ahead: buffered bytes are dropped, or up to 4096 source bytes are
     * read into the scratch array, and position advances by the count.
     */
    public int peek(int length) {
        int bytesPeeked = discardFromBuffer(length);
        if (bytesPeeked == 0) {
            byte[] scratch = SCRATCH_BUFFER;
            bytesPeeked = readFromSource(scratch, 0, Math.min(length, scratch.length), 0, true);
        }
        advancePosition(bytesPeeked);
        return bytesPeeked;
    }

    public void skipFully(int length) {
        int bytesSkipped = discardFromBuffer(length);
        while (bytesSkipped < length && bytesSkipped != -1) {
            byte[] scratch = SCRATCH_BUFFER;
            // the offset is shifted back so every chunk lands at the start of the scratch buffer
            bytesSkipped = readFromSource(scratch, -bytesSkipped, Math.min(length, scratch.length + bytesSkipped), bytesSkipped, false);
        }
        advancePosition(bytesSkipped);
    }

    /**
     * ensureBuffered has already moved bufferPosition past the requested bytes, so they start at
     * bufferPosition - length.
     */
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        if (!ensureBuffered(length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(this.buffer, this.bufferPosition - length, target, offset, length);
        return true;
    }

    public long getPeekPosition() {
        return this.position + this.bufferPosition;
    }

    private int readFromBuffer(byte[] target, int offset, int length) {
        int bufferRead = this.bufferLimit;
        if (bufferRead == 0) {
            return 0;
        }
        int bytesCopied = Math.min(bufferRead, length);
        System.arraycopy(this.buffer, 0, target, offset, bytesCopied);
        this.bufferLimit -= bytesCopied;
        this.bufferPosition = 0;
        byte[] data = this.buffer;
        System.arraycopy(data, bytesCopied, data, 0, this.bufferLimit);
        return bytesCopied;
    }

    public long getStreamLength() {
        return this.streamLength;
    }

    /**
     * Growth example: capacity 8192, cursor 8000 and length 500 need 8500, so the buffer becomes
     * 16384. Bytes already buffered past the cursor count toward length, and the loop fetches only
     * the rest.
     */
    public boolean ensureBuffered(int length, boolean allowEndOfInput) {
        int requiredLength = this.bufferPosition + length;
        byte[] data = this.buffer;
        if (requiredLength > data.length) {
            this.buffer = Arrays.copyOf(data, Math.max(data.length * 2, requiredLength));
        }
        int bufferedBytes = Math.min(this.bufferLimit - this.bufferPosition, length);
        while (bufferedBytes < length) {
            bufferedBytes = readFromSource(this.buffer, this.bufferPosition, length, bufferedBytes, allowEndOfInput);
            // -1 only comes back when nothing toward this request was fetched, so returning here
            // leaves the cursor and limit unchanged.
            if (bufferedBytes == -1) {
                return false;
            }
        }
        this.bufferPosition += length;
        this.bufferLimit = Math.max(this.bufferLimit, this.bufferPosition);
        return true;
    }

    /**
     * Makes one source call and returns the cumulative count; Thread.interrupted() clears the
     * interrupt flag before the InterruptedException is raised.
     */
    private int readFromSource(byte[] target, int offset, int length, int bytesAlreadyRead, boolean allowEndOfInput) {
        int bytesRead;
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            InputSource source = this.dataSource;
            bytesRead = source.read(target, offset + bytesAlreadyRead, length - bytesAlreadyRead);
            if (bytesRead == -1) {
                if (bytesAlreadyRead == 0 && allowEndOfInput) {
                    return -1;
                }
                throw new EOFException();
            }
            return bytesAlreadyRead + bytesRead;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Under erasure the cast to T does nothing, so the original throwable propagates
        // unchanged; callers write throw sneakyThrow(th) so the compiler sees the path end.
        throw (T) thrown;
    }
}
