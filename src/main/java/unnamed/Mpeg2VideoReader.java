package unnamed;

import android.util.Pair;

import com.google.android.exoplayer.MediaFormat;

import java.util.Arrays;
import java.util.Collections;

/**
 * Cuts an MPEG-2 video stream into samples at picture (0x00) and GOP (0xB8) start codes. The
 * format is output once, after the sequence header (0xB3) and its extension have been collected.
 */
final class Mpeg2VideoReader extends ProcessorBase {
    /**
     * Indexed by the header's frame rate code minus one, so codes 1..8 are valid.
     */
    private static final double[] FRAME_RATES = { 23.976023976023978d, 24d, 25d, 29.97002997002997d,
            30d, 50d, 59.94005994005994d, 60d };

    private final boolean[] startCodeState;
    private final SequenceHeaderBuffer sequenceHeader;

    private long pendingTimeUs;
    private long frameTimeUs;
    private long frameStartPos;
    private long frameDurationUs;

    private boolean hasPendingTimestamp;
    private boolean formatKnown;

    private boolean frameStarted;
    private boolean keyframe;
    private long bytesSeen;


    public Mpeg2VideoReader(TagSink sampleConsumer) {
        super(sampleConsumer);
        // Carries start-code search state between process calls. stop() clears it.
        startCodeState = new boolean[4];
        sequenceHeader = new SequenceHeaderBuffer(128);
    }

    @Override public void start() {
        // Do nothing.
    }

    @Override
    public void seek(long positionUs, boolean isKeyframe) {
        // -1 means no timestamp, so the next frame's time is the previous one plus the frame
        // duration.
        hasPendingTimestamp = positionUs != -1;
        if (hasPendingTimestamp) {
            pendingTimeUs = positionUs;
        }
    }

    /**
     * formatKnown is left set, so the format is not output again after stop.
     */
    @Override
    public void stop() {
        NalUtil.clearPrefixFlags(startCodeState);
        sequenceHeader.reset();
        hasPendingTimestamp = false;
        frameStarted = false;
        bytesSeen = 0;
    }

    @Override
    public  void process(ByteReader data) {
        if (data.bytesLeft() <= 0) {
            return;
        }

        int searchOffset = data.position();
        final int limit = data.limit();
        final byte[] dataArray = data.data;
        // Append the data to the buffer.
        bytesSeen += data.bytesLeft();
        owner.appendData(data, data.bytesLeft());
        int offset = searchOffset;
        // Scan the appended data, processing start codes as they are encountered
        int startOffset;
        do {
            startOffset = NalUtil.findStartCode(dataArray, searchOffset, limit, startCodeState);
            if (startOffset == limit) {
                // We've scanned to the end of the data
                if (!formatKnown) {
                    // Until the format is known, the unscanned tail goes to the header buffer, so
                    // a header split across calls stays whole.
                    sequenceHeader.append(dataArray, offset, limit);
                }
                return;
            }
            // Skips the 3-byte 00 00 01 prefix to reach the start code value.
            final int headerOffset = startOffset + 3;
            searchOffset = headerOffset;
            // Read the value of the start code
            final int parseOffset;
            int nextCode = data.data[headerOffset] & 0xFF;
            if (!formatKnown) {
                int lengthToStartCode = startOffset - offset;
                if (lengthToStartCode > 0) {
                    // There's data preceding the start code.
                    // Pass this data to the sequence header buffer.
                    sequenceHeader.append(dataArray, offset, startOffset);
                    parseOffset = 0;
                } else {
                    // A negative gap means this start code began in data already appended. That
                    // many bytes are trimmed from the header buffer.
                    parseOffset = -lengthToStartCode;
                }
                if (sequenceHeader.onStartCode(nextCode, parseOffset)) {
                    // We've seen the end of the previous sequence header. Output the format.
                    Pair<MediaFormat, Long> mediaFormat = parseMediaFormat(sequenceHeader);
                    owner.outputFormat(mediaFormat.first);
                    frameDurationUs = mediaFormat.second;
                    formatKnown = true;
                }
            }
            if (formatKnown && (nextCode == 0 || nextCode == 0xB8)) {
                // Bytes from this start code to the end of the chunk are already appended but
                // belong to the next sample. For example, frameStartPos 1000, bytesSeen 5000 and
                // 200 such bytes give a size of 3800.
                int bytesWrittenCount = limit - startOffset;
                if (frameStarted) {
                    // 1 marks a sync sample.
                    int flags = keyframe ? 1 : 0;
                    // The frame spans from its start position up to the current start code.
                    int size = (int) (bytesSeen - frameStartPos)
                            - bytesWrittenCount;

                    owner.outputSample(frameTimeUs, flags, size,
                            bytesWrittenCount, null);
                    keyframe = false;
                }
                // A GOP header closes the open frame without starting one. keyframe stays set
                // until the next picture is output.
                if (nextCode == 0xB8) {
                    // This is a GOP header, update keyframe state.
                    keyframe = true;
                    frameStarted = false;
                } else {
                    // This is the start of a frame.
                    frameTimeUs = hasPendingTimestamp ? pendingTimeUs : frameTimeUs + frameDurationUs;
                    frameStartPos = bytesSeen - bytesWrittenCount;
                    hasPendingTimestamp = false;
                    frameStarted = true;
                }
            }
            // The next header append starts at this start code, so the buffer keeps the code
            // bytes.
            offset = startOffset;
        } while (true);
    }

    /**
     * The buffer begins with 00 00 01 B3, so byte 4 is the first header byte. This is also why
     * extensionOffset 0 can mean "no extension".
     */
    private static Pair<MediaFormat, Long> parseMediaFormat(SequenceHeaderBuffer headerBuffer) {
        byte[] sequenceHeader = Arrays.copyOf(headerBuffer.data, headerBuffer.length);

        // Header
        int firstByte = sequenceHeader[4] & 0xFF;
        int secondByte = sequenceHeader[5] & 0xFF;
        int thirdByte = sequenceHeader[6] & 0xFF;
        // 12-bit sizes. For example, bytes 0x2D 0x02 0x40 give width 0x2D0 = 720 and height 0x240
        // = 576.
        int width = (firstByte << 4) | (secondByte >> 4);
        int height = ((secondByte & 0x0F) << 8) | thirdByte;

        float pixelWidthHeightRatio = 1;
        // Turns display aspect into pixel aspect. For example, 720x576 with code 2 gives 576*4 /
        // (720*3), about 1.067. Other codes leave 1.
        int aspectRatioIndex = ((sequenceHeader[7] & 0xF0) >> 4);
        switch (aspectRatioIndex) {
            case 0x02:
                pixelWidthHeightRatio = (height * 4f) / (width * 3f);
                break;
            case 0x03:
                pixelWidthHeightRatio = (height * 16f) / (width * 9f);
                break;
            case 0x04:
                pixelWidthHeightRatio = (height * 121f) / (width * 100f);
                break;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(null, "video/mpeg2", -1, -1,
                -1L, width, height, Collections.singletonList(sequenceHeader), -1,
                pixelWidthHeightRatio);
        long frameDurationUs = 0;

        // A code of 0 or above 8 leaves the frame duration at 0.
        int frameRateIndex = (sequenceHeader[7] & 0x0F) - 1;
        if (frameRateIndex >= 0 && frameRateIndex < FRAME_RATES.length) {
            double frameRate = FRAME_RATES[frameRateIndex];

            // Read the frame rate extension from the sequence extension
            int extendedByte = sequenceHeader[headerBuffer.extensionOffset + 9];
            // The rate is scaled by (N+1)/(D+1). For example, 30 with N=1 and D=0 gives 60.
            int frameRateExtensionN = (extendedByte & 0x60) >> 5;
            int frameRateExtensionD = extendedByte & 0x1F;
            if (frameRateExtensionN != frameRateExtensionD) {
                frameRate *= (frameRateExtensionN + 1.0) / (frameRateExtensionD + 1.0);
            }
            // For example, 25 fps gives 40000 us.
            frameDurationUs = (long)(1000000d / frameRate);
        }
        return Pair.create(mediaFormat, frameDurationUs);
    }

    /**
     * A buffer that collects the sequence header and the position of its extension.
     */
    private static final class SequenceHeaderBuffer {

        public byte[] data;
        public int length;
        public int extensionOffset;

        private boolean filling;

        /**
         * @param initialCapacity An initial capacity for the buffer.
         */
        public SequenceHeaderBuffer(int initialCapacity) {
            data = new byte[initialCapacity];
        }

        /**
         * Resets the buffer, clearing any data that it holds.
         */
        public void reset() {
            filling = false;
            length = 0;
            extensionOffset = 0;
        }

        /**
         * Signals to the buffer that a start code has been encountered.
         *
         * @param startCodeData The start code data.
         * @param bytesAlreadyPassed The number of bytes that have already been passed to {@link #append
         *     append}.
         * @return Whether the buffer has now been completely filled.
         */
        public boolean onStartCode(int startCodeData, int bytesAlreadyPassed) {
            if (!filling) {
                // Ignore all codes before sequence header start code.
                if (startCodeData == 0xB3) {
                    filling = true;
                }
                return false;
            }
            // Only the first extension after the header is recorded.
            if (extensionOffset == 0 && startCodeData == 0xB5) {
                // Store the position of the sequence extension start code, so it's easier to find later.
                extensionOffset = length;
                return false;
            }
            // Discard the bytes that were passed beyond the start code.
            length -= bytesAlreadyPassed;
            filling = false;
            return true;
        }

        /**
         * Appends data to the buffer, growing it when needed.
         *
         * @param bytes The array holding the data to append.
         * @param offset The offset in {@code bytes} at which the data to append begins.
         * @param limit The limit in {@code bytes} at which the data to append ends.
         */
        public void append(byte[] bytes, int offset, int limit) {
            // Data outside a sequence header is dropped.
            if (!filling) {
                return;
            }
            int readLength = limit - offset;
            if (data.length < length + readLength) {
                // Grows to twice the needed size. For example, length 120 plus 20 more gives 280.
                byte[] newBuffer = new byte[(length + readLength) * 2];
                System.arraycopy(data, 0, newBuffer, 0,
                        length);
                data = newBuffer;
            }
            System.arraycopy(bytes, offset, data, length,
                    readLength);
            length += readLength;
        }

    }

}
