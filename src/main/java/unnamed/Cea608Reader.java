package unnamed;

import com.google.android.exoplayer.MediaFormat;

/**
 * Extracts individual samples for consumption by output {@link TagSink}s.
 */
final class Cea608Reader {
    private final TagSink trackOutput;

    /**
     * @param trackOutput The {@link TagSink} to write samples to.
     */
    public Cea608Reader(TagSink trackOutput) {
        this.trackOutput = trackOutput;
        trackOutput.format(MediaFormat.createTextFormat(null, "application/eia-608", -1,
                -1, null));
    }

    /**
     * Consumes caption payload data.
     *
     * @param clockTimeUs A timestamp to associate with the data.
     * @param byteReader  The data to consume.
     */
    public void consume(long clockTimeUs, ByteReader byteReader) {
        // At least two bytes are needed for the type and size headers.
        while (byteReader.bytesLeft() > 1) {
            int segmentSize = 0;
            int segmentType = 0;
            int byteValue;
            // Each header is a run of 255 bytes plus a final byte below 255, all summed. For
            // example, 255, 255, 4 gives 514.
            do {
                byteValue = byteReader.readUnsignedByte();
                segmentType += byteValue;
            } while (byteValue == 255);
            do {
                byteValue = byteReader.readUnsignedByte();
                segmentSize += byteValue;
            } while (byteValue == 255);

            // Segments that fail the check are skipped whole, so the reader stays aligned on the
            // next segment.
            if (Cea608Utils.isEia608Message(segmentType, segmentSize, byteReader)) {
                trackOutput.sampleData(byteReader, segmentSize);
                trackOutput.sampleMetadata(clockTimeUs, 1, segmentSize, 0, null);
            } else {
                byteReader.skipBytes(segmentSize);
            }

        }
    }

}
