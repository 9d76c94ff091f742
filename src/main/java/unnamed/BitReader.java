/*
 * Reads bit fields from a byte array, least significant bits first. A byte position plus a bit
 * offset (0 to 7) track the cursor. readBits builds a value from a partial leading byte, then
 * whole middle bytes, then a partial trailing byte, and skipBits moves the cursor without reading.
 * Bits read later land in higher bits of the result.
 */
package unnamed;

final class BitReader {
    private int bytePosition;
    private int bitOffset;
    public final byte[] data;
    private int totalBits;

    public BitReader(byte[] bitArray) {
        int length = bitArray.length;
        this.data = bitArray;
        this.totalBits = length * 8;
    }

    public int readBits(int bitsToRead) {
        int currentBitPos = getBitPosition();
        int result = 0;
        androidx.core.app.c.e(currentBitPos + bitsToRead <= this.totalBits);
        if (bitsToRead == 0) {
            return 0;
        }

        int bitsReadFromCurrentByte = 0;
        int bitsRemainingInByte;
        int mask;
        // Leading partial byte: bits are taken from bitOffset upward. For example, with bitOffset
        // 3 and a 10-bit read, 5 bits go into result bits 0 to 4 and the cursor moves to the next
        // byte.
        if (this.bitOffset != 0) {
            bitsReadFromCurrentByte = Math.min(bitsToRead, 8 - this.bitOffset);
            bitsRemainingInByte = this.data[this.bytePosition] >>> this.bitOffset;
            mask = 255 >>> 8 - bitsReadFromCurrentByte;
            result = bitsRemainingInByte & mask;
            this.bitOffset += bitsReadFromCurrentByte;
            if (this.bitOffset == 8) {
                this.bytePosition++;
                this.bitOffset = 0;
            }
        }

        bitsRemainingInByte = bitsToRead - bitsReadFromCurrentByte;
        if (bitsRemainingInByte > 7) {
            int bytesToRead = bitsRemainingInByte / 8;
            for (int i = 0; i < bytesToRead; i++) {
                result = (int) (result | (((long) this.data[this.bytePosition++] & 255) << bitsReadFromCurrentByte));
                bitsReadFromCurrentByte += 8;
            }
        }

        // Trailing partial byte: bitOffset is 0 here, so the low bits of the current byte go above
        // the bits already read, and the offset simply becomes their count. In the example, the
        // last 5 bits fill result bits 5 to 9.
        if (bitsToRead > bitsReadFromCurrentByte) {
            bitsRemainingInByte = bitsToRead - bitsReadFromCurrentByte;
            mask = 255 >> 8 - bitsRemainingInByte;
            result |= (this.data[this.bytePosition] & mask) << bitsReadFromCurrentByte;
            this.bitOffset += bitsRemainingInByte;
        }

        return result;
    }

    public boolean readBit() {
        return readBits(1) == 1;
    }

    public void skipBits(int i) {
        androidx.core.app.c.e(getBitPosition() + i <= this.totalBits);
        int i2 = this.bytePosition;
        this.bytePosition = (i / 8) + i2;
        i2 = this.bitOffset;
        // For example, byte 2 at offset 6 skipping 5 bits gives offset 11, which is normalised to
        // byte 3, offset 3.
        this.bitOffset = (i % 8) + i2;
        if (this.bitOffset > 7) {
            this.bytePosition++;
            this.bitOffset -= 8;
        }
    }

    public int getBitPosition() {
        return (this.bytePosition * 8) + this.bitOffset;
    }
}
