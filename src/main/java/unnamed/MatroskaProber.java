/*
 * Peeks at up to 1024 bytes to find the EBML header ID. It then reads the header's size and walks
 * the child elements as ID/size pairs, skipping each body. The input is accepted only when the
 * children end exactly at the header's stated end. Every read is a peek, and bytesRead counts each
 * byte peeked so that positions can be compared.
 */
package unnamed;

/**
 * Checks whether the input starts with an EBML header.
 */
final class MatroskaProber {

    private final ByteReader buffer;
    private int bytesRead;

    public MatroskaProber() {
        // Eight bytes cover the longest integer readEbmlVarint reads: one lead byte plus up to
        // seven more.
        buffer = new ByteReader(8);
    }

    public boolean probe(ExtractorInput input) {
        long en;
        BufferedExtractorInput bufferedInput = (BufferedExtractorInput)input;
        long fileLength = bufferedInput.getLength();
        // The search limit is the file length when that length is known and at most 1024, and 1024
        // otherwise. A length of -1 marks an unknown length.
        if (fileLength != -1 && fileLength <= 1024) {
            en = fileLength;
        } else {
            en = 1024;
        }
        int maxLength = (int)en;

        bufferedInput.peekFully(this.buffer.data, 0, 4, false);
        long id = this.buffer.readUnsignedInt();
        this.bytesRead = 4;

        // scan for the EBML header element ID
        while (id != 440786851) {
            // Each miss consumes one more byte, and reaching the limit without finding the ID
            // fails.
            if (++this.bytesRead == maxLength) {
                return false;
            }

            bufferedInput.peekFully(this.buffer.data, 0, 1, false);
            // Shifts the accumulated ID left by one byte and puts the newly peeked byte into the
            // lowest eight bits.
            id = ~255L & id << 8 | this.buffer.data[0] & 255;
        }

        long size = this.readEbmlVarint(bufferedInput);
        long position = this.bytesRead;
        // Long.MIN_VALUE marks an invalid zero lead byte. For a file of known length, the header's
        // end must also fall before the end of the file.
        if (size != Long.MIN_VALUE && (fileLength == -1 || position + size < fileLength)) {
            while(true) {
                int bytesRead = this.bytesRead;
                // The loop stops once the children have consumed at least size bytes, and
                // overshooting the header's end fails.
                if ((long)(bytesRead - position) >= size) {
                    return (long)bytesRead == position + size;
                }

                // Reads and discards the child ID, failing on an invalid one.
                if (this.readEbmlVarint(bufferedInput) == Long.MIN_VALUE) {
                    return false;
                }

                long elementSize = this.readEbmlVarint(bufferedInput);
                // A child size must fit a non-negative int before it can be passed to
                // advancePeekPosition.
                if (elementSize < 0L || elementSize > 2147483647L) {
                    return false;
                }

                if (elementSize != 0L) {
                    bufferedInput.advancePeekPosition((int)elementSize, false);
                    this.bytesRead = (int)((long)this.bytesRead + elementSize);
                }
            }
        } else {
            return false;
        }
    }

    private long readEbmlVarint(ExtractorInput input) {
        byte[] bytes = this.buffer.data;
        ((BufferedExtractorInput)input).peekFully(bytes, 0, 1, false);
        int firstByte = this.buffer.data[0] & 255;
        // A zero lead byte has no marker bit, so it is reported as Long.MIN_VALUE.
        if (firstByte == 0) {
            return -9223372036854775808L;
        } else {
            int width = 128;

            int extraBytes;
            // Counts the leading zero bits to find the width. Lead byte 0x42 has one leading zero,
            // so one more byte follows.
            for(extraBytes = 0; (firstByte & width) == 0; ++extraBytes) {
                width >>= 1;
            }

            // The marker bit is cleared and each following byte is appended. For example, 0x42
            // leaves 0x02, and a next byte of 0x10 yields 0x210, which is 528.
            int value = firstByte & ~width;
            bytes = this.buffer.data;
            ((BufferedExtractorInput)input).peekFully(bytes, 1, extraBytes, false);

            for(int i = 1; i <= extraBytes; ++i) {
                bytes = this.buffer.data;
                value = (bytes[i] & 255) + (value << 8);
            }

            // Advances the peek count by the lead byte plus the extra bytes.
            this.bytesRead = extraBytes + 1 + this.bytesRead;
            return value;
        }
    }
}
