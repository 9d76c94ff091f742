package unnamed;

/**
 * Seek map from a Xing header. Its table maps whole percents of duration to byte offsets scaled to
 * 0..256 of the data size.
 */
final class XingSeekMap implements Mp3Seeking.SeekMap {

    /**
     * Returns an {@link XingSeekMap} for the given MPEG audio frame and Xing data, or null if the
     * frame count is missing or zero.
     *
     * @param mpegAudioHeader         The MPEG audio frame.
     * @param xingFrame           The Xing data.
     * @param position        The byte offset of the frame in the stream.
     * @param inputLength     The length of the stream in bytes, or -1 if the length of the stream
     *                        is unknown.
     */
    public static XingSeekMap create(
            FrameHeader mpegAudioHeader, ByteReader xingFrame, long position, long inputLength) {
        int samplesPerFrame = mpegAudioHeader.samplesPerFrame;
        int sampleRate = mpegAudioHeader.sampleRate;

        // Audio data starts right after the frame holding the Xing data.
        long firstFramePosition = position + mpegAudioHeader.frameSize;
        int flags = xingFrame.readFlags();
        if ((flags & 1) != 1) {
            // If the frame count is missing we can't calculate the duration.
            return null;
        }
        int frameCount = xingFrame.readUnsignedInt();
        if (frameCount == 0) {
            // The frame count is invalid.
            return null;
        }
        // For example, 1000 frames of 1152 samples at 44100 Hz give about 26,122,449 us.
        long durationUs = TimeUtils.scaleTimestamp(frameCount,
                samplesPerFrame * 1000000L, sampleRate);
        // Flag bits 2 and 4 must both be set to read a data size and a table.
        if ((flags & 6) != 6) {
            // Without the data size and the table of contents the stream can't be seeked.
            return new XingSeekMap(firstFramePosition, durationUs, inputLength,
                    null, 0, 0);
        }
        // Read the XingVbrInfo.
        long dataSize = xingFrame.readUnsignedInt();
        // The first table byte is skipped, so seekTable[i] holds the entry for percent i + 1.
        xingFrame.skipBytes(1);
        long[] tableOfContents = new long[99];
        for (int i = 0; i < 99; i++) {
            tableOfContents[i] = xingFrame.readUnsignedByte();
        }
        return new XingSeekMap(firstFramePosition, durationUs, inputLength,
                tableOfContents, dataSize, mpegAudioHeader.frameSize);
    }

    private final long dataStart;
    private final long durationUs;
    private final long dataEnd;
    private final long[] seekTable;
    private final int frameSize;
    private final long dataSize;

    private XingSeekMap(
            long dataStart,
            long durationUs,
            long inputLength,
            long[] seekTable,
            long dataSize,
            int frameSize) {
        this.dataStart = dataStart;
        this.durationUs = durationUs;
        this.dataEnd = inputLength;
        this.seekTable = seekTable;
        this.dataSize = dataSize;
        this.frameSize = frameSize;
    }

    @Override
    public boolean isSeekable() {
        return seekTable != null;
    }

    @Override
    public long getPosition(long timeUs) {
        if (!isSeekable()) {
            return dataStart;
        }
        // At 0% or less this seeks to the data start. At 100% or more it seeks to offset 256, the
        // end.
        float percent = (timeUs * 100f) / durationUs;
        float offsetPercent = 0f;
        if (percent <= 0.0f) {
            offsetPercent = 0f;
        } else if (percent >= 100.0f) {
            offsetPercent = 256f;
        } else {
            int prevTableIndex = (int) percent;
            // Brackets the whole-percent interval containing percent. Past the last entry, the
            // bound is 256.
            float prevPercent = prevTableIndex == 0 ? 0 : seekTable[prevTableIndex - 1];
            float nextPercent = prevTableIndex == 99 ? 256 : seekTable[prevTableIndex];
            offsetPercent = StringUtils.lerp(percent, prevTableIndex, nextPercent - prevPercent, prevPercent);
        }
        // 0.00390625 is 1/256. For example, offsetPercent 128 with dataSize 1,000,000 gives
        // dataStart + 500,000.
        long position = Math.round(offsetPercent * 0.00390625 * dataSize) + dataStart;
        // Constrain to the last byte of the stream, or of the data when the stream length is unknown.
        long lastPossiblePosition = dataEnd != -1L ? dataEnd - 1
                : dataStart - frameSize + dataSize - 1;
        position = Math.min(position, lastPossiblePosition);
        return position;
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getTimeUs(long position) {
        if (!isSeekable() || position < dataStart) {
            return 0L;
        }
        // Position within the data scaled to [0, 256].
        double offsetPercent = (position - dataStart) * 256.0 / dataSize;
        int nextIndex = TimeUtils.binarySearchFloor(seekTable,
                (long) offsetPercent, true, false) + 1;
        // The result is interpolated within one percent of the duration. For example, with 100 s
        // and nextIndex 10 it lies between 10 s and 11 s.
        long lowerBoundTimeUs = durationUs * nextIndex / 100L;
        long prevPercent = nextIndex == 0 ? 0 : seekTable[nextIndex - 1];
        long nextPercent = nextIndex == 99 ? 256 : seekTable[nextIndex];
        long upperBoundTimeUs = durationUs * (nextIndex + 1) / 100L;
        // Equal neighbouring entries give the lower bound, which avoids dividing by zero.
        return lowerBoundTimeUs
                + (nextPercent == prevPercent ? 0
                : ((long) ((offsetPercent - prevPercent)
                * (upperBoundTimeUs - lowerBoundTimeUs)
                / (nextPercent - prevPercent))));
    }

}
