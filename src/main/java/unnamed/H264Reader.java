/*
 * Splits an H.264 (video/avc) byte stream at start codes and turns it into a track format, caption
 * data and sample boundaries. process hands each chunk to the TagSink whole, then walks its units.
 * Bytes between start codes go through feedNalData to three NalBuffers (types 7, 8 and 6) and to
 * SampleReader; at each start code the finished units are handled before the new one begins. The
 * format is emitted once both the type 7 and type 8 buffers have completed, and type 6 payloads go
 * to the Cea608Reader with the current time. SampleReader parses slice headers to find where each
 * picture ends and commits samples to the TagSink; stop clears the state carried across chunks.
 */
package unnamed;

import android.util.SparseArray;

import com.google.android.exoplayer.MediaFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class H264Reader extends ProcessorBase {
        private final Cea608Reader output;
        /**
         * Set once the video format has been sent. Until then type 7 and 8 units are always
         * collected; afterwards only when slice parsing is on.
         */
        private boolean formatWritten;
        private final SampleReader sampleReader;
        /**
         * Passed to NalUtil.findNalUnit on every call and kept between chunks so matching
         * continues across chunk borders; stop clears it.
         */
        private final boolean[] prefixFlags;
        private final NalBuffer spsReader;
        private final NalBuffer ppsReader;
        private final NalBuffer seiReader;
        private final ByteReader seiBuffer;
        /**
         * Running count of bytes received since stop. process adds each chunk before scanning it,
         * so unit positions can be computed back from the chunk end.
         */
        private long totalBytes;
        /**
         * Set by seek and passed to the caption reader and to SampleReader.startSlice for each
         * unit; stop leaves it unchanged.
         */
        private long timeUs;

        public H264Reader(final TagSink tagSink, final Cea608Reader output, final boolean idrOnly, final boolean parseSlices) {
            super(tagSink);
            this.output = output;
            this.prefixFlags = new boolean[3];
            this.sampleReader = new SampleReader(tagSink, idrOnly, parseSlices);
            this.spsReader = new NalBuffer(7, 128);
            this.ppsReader = new NalBuffer(8, 128);
            this.seiReader = new NalBuffer(6, 128);
            this.seiBuffer = new ByteReader();
        }

        @Override
        public void seek(long timeUs, final boolean b) {
            this.timeUs = timeUs;
        }

        @Override
        public void stop() {
            NalUtil.clearPrefixFlags(this.prefixFlags);
            this.spsReader.reset();
            this.ppsReader.reset();
            this.seiReader.reset();
            this.sampleReader.reset();
            this.totalBytes = 0L;
        }

        @Override
        public void start() {
        }

        @Override
        public void process(final ByteReader byteReader) {
            if (byteReader.bytesLeft() <= 0) {
                return;
            }
            final int position = byteReader.getPosition();
            final int limit = byteReader.getLimit();
            final byte[] data = byteReader.data;
            this.totalBytes += byteReader.bytesLeft();
            // The whole chunk is handed to the sink up front, so sample sizes committed later
            // refer back into bytes already passed on.
            this.owner.sampleData(byteReader, byteReader.bytesLeft());
            int offset = position;
            while (true) {
                final int nalUnit = NalUtil.findNalUnit(data, offset, limit, this.prefixFlags);
                // With no further start code in the chunk, the rest belongs to the unit still
                // open; it is fed before returning and stays incomplete until a later chunk.
                if (nalUnit == limit) {
                    this.feedNalData(data, offset, limit);
                    return;
                }
                // Steps past the three start-code bytes; the low five bits of the next byte give
                // the unit type, e.g. 0x67 & 0x1F = 7.
                final int nextOffset = nalUnit + 3;
                final int nalType = data[nextOffset] & 0x1F;
                final int lengthToNalUnit = nalUnit - offset;
                if (lengthToNalUnit > 0) {
                    this.feedNalData(data, offset, nalUnit);
                }
                final int bytesAfterNalUnit = limit - nalUnit;
                // Absolute position of this start code: with totalBytes at 1200 after the chunk
                // and 50 bytes from the start code to the limit, it is 1150.
                final long nalPosition = this.totalBytes - bytesAfterNalUnit;
                int discardPadding;
                // A start code found before offset began in bytes already fed, and that byte count
                // is passed to trimOverlap; otherwise zero is passed.
                if (lengthToNalUnit < 0) {
                    discardPadding = -lengthToNalUnit;
                } else {
                    discardPadding = 0;
                }
                final long timeUs = this.timeUs;
                // trimOverlap runs at every start code before isComplete is read, and endNal only
                // afterwards, so completion refers to the unit that just ended.
                if (!this.formatWritten || this.sampleReader.isAllowedFrame()) {
                    this.spsReader.trimOverlap(discardPadding);
                    this.ppsReader.trimOverlap(discardPadding);
                    if (!this.formatWritten) {
                        if (this.spsReader.isComplete() && this.ppsReader.isComplete()) {
                            // The init data holds the raw bytes of both units, type 7 first;
                            // width, height and pixel aspect ratio come from the parsed type 7
                            // unit.
                            final List<byte[]> list = new ArrayList<byte[]>();
                            list.add(Arrays.copyOf(this.spsReader.data, this.spsReader.length));
                            list.add(Arrays.copyOf(this.ppsReader.data, this.ppsReader.length));
                            final NalUtil.SpsData sps = NalUtil.parseSps(toBitArray(this.spsReader));
                            final NalUtil.PpsData pps = NalUtil.parsePps(toBitArray(this.ppsReader));
                            this.owner.format(MediaFormat.createVideoFormat(null, "video/avc", -1, -1, -1L, sps.width, sps.height, list, -1, sps.pixelAspectRatio));
                            this.formatWritten = true;
                            this.sampleReader.putSps(sps);
                            this.sampleReader.putPps(pps);
                            // Both buffers are reset so later copies of these units are collected
                            // afresh and, when allowed, parsed into SampleReader by the branches
                            // below.
                            this.spsReader.reset();
                            this.ppsReader.reset();
                        }
                    }
                    else if (this.spsReader.isComplete()) {
                        final NalUtil.SpsData sps = NalUtil.parseSps(toBitArray(this.spsReader));
                        this.sampleReader.putSps(sps);
                        this.spsReader.reset();
                    }
                    else if (this.ppsReader.isComplete()) {
                        final NalUtil.PpsData pps = NalUtil.parsePps(toBitArray(this.ppsReader));
                        this.sampleReader.putPps(pps);
                        this.ppsReader.reset();
                    }
                }
                // The SEI bytes are read after skipping 4 bytes, the same 32 bits toBitArray
                // skips, and delivered with the time captured above.
                if (this.seiReader.trimOverlap(discardPadding)) {
                    final int unescapedLength = NalUtil.unescapedLength(this.seiReader.data, this.seiReader.length);
                    this.seiBuffer.reset(this.seiReader.data, unescapedLength);
                    this.seiBuffer.skipBytes(4);
                    this.output.consume(timeUs, this.seiBuffer);
                }
                // endSlice must run before startSlice. It judges the unit that just ended using
                // that unit's start position, and only then does startSlice record the unit
                // beginning here.
                this.sampleReader.endSlice(nalPosition, bytesAfterNalUnit);
                final long nextTimeUs = this.timeUs;
                if (!this.formatWritten || this.sampleReader.isAllowedFrame()) {
                    this.spsReader.endNal(nalType);
                    this.ppsReader.endNal(nalType);
                }
                // Unlike the type 7 and 8 buffers, the SEI buffer is told about every new unit.
                this.seiReader.endNal(nalType);
                this.sampleReader.startSlice(nalPosition, nalType, nextTimeUs);
                // The next feed starts at the unit's type byte, which SampleReader reads as its
                // first 8 bits.
                offset = nextOffset;
            }
        }

        /**
         * SampleReader.parseSlice receives every byte but ignores it unless startSlice has armed
         * it.
         */
        private void feedNalData(final byte[] array, final int start, final int end) {
            if (!this.formatWritten || this.sampleReader.isAllowedFrame()) {
                this.spsReader.append(array, start, end);
                this.ppsReader.append(array, start, end);
            }
            this.seiReader.append(array, start, end);
            this.sampleReader.parseSlice(array, start, end);
        }

        /**
         * Builds a reader over the length NalUtil.unescapedLength returns and skips the first 32
         * bits before NalUtil parses the unit.
         */
        private static BitReader toBitArray(final NalBuffer nalBuffer) {
            final int unescapedLength = NalUtil.unescapedLength(nalBuffer.data, nalBuffer.length);
            final BitReader bitReader = new BitReader(nalBuffer.data, unescapedLength);
            bitReader.skipBits(32);
            return bitReader;
        }

        // True when the two slice headers belong to different pictures.
        private static boolean isNewFrame(final SliceHeader first, final SliceHeader second) {
            // Returns false whenever first has no parsed header. Otherwise any differing field
            // marks a new picture. nal_ref_idc counts only when one side is zero (0 vs 2 is new, 1
            // vs 2 is not); bottomField counts only when both have it. Picture-order fields are
            // compared only when both SPS use type 0 or both use type 1, and idr pic ids only when
            // both are IDR.
            if (first.hasSlice) {
                if (!second.hasSlice || first.frameNum != second.frameNum || first.ppsId != second.ppsId || first.fieldPic != second.fieldPic || (first.bottomFieldPresent && second.bottomFieldPresent && first.bottomField != second.bottomField) || ((first.nalRefIdc != second.nalRefIdc && (first.nalRefIdc == 0 || second.nalRefIdc == 0)) || (first.sps.picOrderCntType == 0 && second.sps.picOrderCntType == 0 && (first.picOrderCntLsb != second.picOrderCntLsb || first.deltaPicOrderCntBottom != second.deltaPicOrderCntBottom)) || (first.sps.picOrderCntType == 1 && second.sps.picOrderCntType == 1 && (first.deltaPicOrderCnt0 != second.deltaPicOrderCnt0 || first.deltaPicOrderCnt1 != second.deltaPicOrderCnt1)) || first.idrFlag != second.idrFlag || (first.idrFlag && second.idrFlag && first.idrPicId != second.idrPicId))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Tracks slice headers across units to find picture boundaries and keyframes. process
         * calls endSlice then startSlice at every start code, and parseSlice with the bytes in
         * between. Two SliceHeader objects alternate: previousSlice receives the header being
         * parsed, and currentSlice keeps the one before it.
         */
        private static final class SampleReader
        {
            private final TagSink owner;
            private final boolean idrOnly;
            private final boolean parseSlices;
            private final SparseArray<NalUtil.SpsData> spsEntries;
            private final SparseArray<NalUtil.PpsData> ppsEntries;
            private SliceHeader currentSlice;
            private SliceHeader previousSlice;
            private boolean started;
            private int nalType;
            private int nalBufferSize;
            /**
             * Holds the time passed to startSlice for the current unit.
             */
            private long durationUs;
            /**
             * Holds the byte position passed to startSlice for the current unit.
             */
            private long ptsUs;
            /**
             * False until the first boundary, so the first boundary opens a sample without
             * committing one.
             */
            private boolean hasPending;
            /**
             * Byte position where the pending sample begins.
             */
            private long lastTimeUs;
            /**
             * Time recorded for the pending sample, committed with it.
             */
            private long lastPtsUs;
            private boolean isKeyframe;
            /**
             * Bytes of the unit whose header is being parsed, starting at its type byte; grown on
             * demand.
             */
            private byte[] nalBuffer;
            private final BitReader scratchBits;

            public SampleReader(final TagSink owner, final boolean idrOnly, final boolean parseSlices) {
                this.owner = owner;
                this.idrOnly = idrOnly;
                this.parseSlices = parseSlices;
                this.spsEntries = new SparseArray<NalUtil.SpsData>();
                this.ppsEntries = new SparseArray<NalUtil.PpsData>();
                this.currentSlice = new SliceHeader();
                this.previousSlice = new SliceHeader();
                this.scratchBits = new BitReader();
                this.nalBuffer = new byte[128];
                this.reset();
            }

            /**
             * Returns the parseSlices setting, which H264Reader uses to decide whether type 7 and
             * 8 units are still collected after the format.
             */
            public boolean isAllowedFrame() {
                return this.parseSlices;
            }

            public void reset() {
                this.started = false;
                this.hasPending = false;
                this.previousSlice.reset();
            }

            public void putPps(final NalUtil.PpsData ppsData) {
                this.ppsEntries.append(ppsData.id, ppsData);
            }

            public void putSps(final NalUtil.SpsData spsData) {
                this.spsEntries.append(spsData.id, spsData);
            }

            public void startSlice(final long ptsUs, final int type, final long durationUs) {
                this.nalType = type;
                this.durationUs = durationUs;
                this.ptsUs = ptsUs;
                // Type 1 units always start a header when idrOnly is set; otherwise only
                // types 1, 2 and 5 do, and only when slices are parsed.
                if (!this.idrOnly || this.nalType != 1) {
                    if (!this.parseSlices) {
                        return;
                    }
                    if (this.nalType != 5 && this.nalType != 1 && this.nalType != 2) {
                        return;
                    }
                }
                // The header just finished becomes currentSlice, and the older object is reset to
                // receive the new unit's header.
                final SliceHeader currentSlice = this.currentSlice;
                this.currentSlice = this.previousSlice;
                this.previousSlice = currentSlice;
                this.previousSlice.reset();
                this.nalBufferSize = 0;
                this.started = true;
            }

            public void parseSlice(final byte[] array, final int srcPos, final int end) {
                if (this.started) {
                    final int length = end - srcPos;
                    // Grows to twice the needed size to limit copying: 100 buffered plus 60 new
                    // bytes with capacity 128 gives 320.
                    if (this.nalBuffer.length < this.nalBufferSize + length) {
                        this.nalBuffer = Arrays.copyOf(this.nalBuffer, (this.nalBufferSize + length) * 2);
                    }
                    System.arraycopy(array, srcPos, this.nalBuffer, this.nalBufferSize, length);
                    this.nalBufferSize += length;
                    // Parsing restarts from the first byte on every call. Each early return waits
                    // for more bytes, and started stays true so the next chunk retries.
                    this.scratchBits.reset(this.nalBuffer, this.nalBufferSize);
                    if (this.scratchBits.bitsLeft() < 8) {
                        return;
                    }
                    // The first byte is the unit header: 1 bit skipped, 2 bits nal_ref_idc, 5 bits
                    // type. After it, the first exp-Golomb value is skipped and the slice type is
                    // read.
                    this.scratchBits.skipBits(1);
                    final int nalRefIdc = this.scratchBits.readBits(2);
                    this.scratchBits.skipBits(5);
                    if (!this.scratchBits.canReadExpGolomb()) {
                        return;
                    }
                    this.scratchBits.readUnsignedExpGolomb();
                    if (!this.scratchBits.canReadExpGolomb()) {
                        return;
                    }
                    final int sliceType = this.scratchBits.readUnsignedExpGolomb();
                    // Without slice parsing only the slice type is kept, which is enough for
                    // isIntraSlice in endSlice's keyframe test.
                    if (!this.parseSlices) {
                        this.started = false;
                        this.previousSlice.setSliceType(sliceType);
                        return;
                    }
                    if (!this.scratchBits.canReadExpGolomb()) {
                        return;
                    }
                    final int ppsId = this.scratchBits.readUnsignedExpGolomb();
                    // An unknown PPS id ends parsing for this unit and leaves previousSlice
                    // without a header, so isNewFrame returns false for it.
                    if (this.ppsEntries.indexOfKey(ppsId) < 0) {
                        this.started = false;
                        return;
                    }
                    final NalUtil.PpsData ppsData = this.ppsEntries.get(ppsId);
                    final NalUtil.SpsData spsData = this.spsEntries.get(ppsData.spsId);
                    if (spsData.separateColorPlane) {
                        if (this.scratchBits.bitsLeft() < 2) {
                            return;
                        }
                        this.scratchBits.skipBits(2);
                    }
                    // Field widths come from the stored SPS; for example, log2MaxFrameNum 4 reads
                    // frame_num from 4 bits.
                    final int log2MaxFrameNum = spsData.log2MaxFrameNum;
                    if (this.scratchBits.bitsLeft() < log2MaxFrameNum) {
                        return;
                    }
                    final int frameNum = this.scratchBits.readBits(log2MaxFrameNum);
                    boolean fieldPic = false;
                    boolean bottomFieldPresent = false;
                    boolean bottomField = false;
                    // Field flags are present only when the SPS allows field pictures; bottomField
                    // is read only for a field picture.
                    if (!spsData.frameMbsOnly) {
                        if (this.scratchBits.bitsLeft() < 1) {
                            return;
                        }
                        fieldPic = this.scratchBits.readFlag();
                        if (fieldPic) {
                            if (this.scratchBits.bitsLeft() < 1) {
                                return;
                            }
                            bottomField = this.scratchBits.readFlag();
                            bottomFieldPresent = true;
                        }
                    }
                    // Only type 5 units carry the IDR picture id.
                    final boolean idrFlag = this.nalType == 5;
                    int idrPicId = 0;
                    if (idrFlag) {
                        if (!this.scratchBits.canReadExpGolomb()) {
                            return;
                        }
                        idrPicId = this.scratchBits.readUnsignedExpGolomb();
                    }
                    final int picOrderCntType = spsData.picOrderCntType;
                    int picOrderCntLsb = 0;
                    int deltaPicOrderCntBottom = 0;
                    int deltaPicOrderCnt0 = 0;
                    int deltaPicOrderCnt1 = 0;
                    // The order-count fields depend on the SPS type. Type 0 reads a fixed-width
                    // lsb and an optional bottom delta; type 1 reads up to two signed deltas
                    // unless they are always zero; other types read none.
                    if (picOrderCntType == 0) {
                        if (this.scratchBits.bitsLeft() < spsData.log2MaxPocLsb) {
                            return;
                        }
                        picOrderCntLsb = this.scratchBits.readBits(spsData.log2MaxPocLsb);
                        if (ppsData.bottomFieldPicOrderPresent && !fieldPic) {
                            if (!this.scratchBits.canReadExpGolomb()) {
                                return;
                            }
                            deltaPicOrderCntBottom = this.scratchBits.readSignedExpGolomb();
                        }
                    }
                    else if (picOrderCntType == 1 && !spsData.deltaPicOrderAlwaysZero) {
                        if (!this.scratchBits.canReadExpGolomb()) {
                            return;
                        }
                        deltaPicOrderCnt0 = this.scratchBits.readSignedExpGolomb();
                        if (ppsData.bottomFieldPicOrderPresent && !fieldPic) {
                            if (!this.scratchBits.canReadExpGolomb()) {
                                return;
                            }
                            deltaPicOrderCnt1 = this.scratchBits.readSignedExpGolomb();
                        }
                    }
                    // The header is stored only after every needed field was read, so a partial
                    // read never leaves mixed values.
                    this.previousSlice.update(spsData, nalRefIdc, sliceType, frameNum, ppsId, fieldPic, bottomFieldPresent, bottomField, idrFlag, idrPicId, picOrderCntLsb, deltaPicOrderCntBottom, deltaPicOrderCnt0, deltaPicOrderCnt1);
                    this.started = false;
                }
            }

            public void endSlice(final long position, final int offset) {
                // A type 9 unit, or with slice parsing a header that starts a new picture, closes
                // the pending sample.
                if (this.nalType == 9 || (this.parseSlices && isNewFrame(this.previousSlice, this.currentSlice))) {
                    if (this.hasPending) {
                        // The size is the byte distance from the pending sample's start to the
                        // start of the unit just ended, e.g. 1100 - 900 = 200.
                        final int size = (int)(this.ptsUs - this.lastTimeUs);
                        // The last-but-one argument equals totalBytes minus this unit's start,
                        // because position plus offset equals totalBytes. With totalBytes 1200 and
                        // start 1100 it is 100, the bytes already sent past the sample's end.
                        this.owner.commitSample(this.lastPtsUs, this.isKeyframe ? 1 : 0, size, offset + (int)(position - this.ptsUs), null);
                    }
                    // The unit just ended begins the next sample, which takes the time given to
                    // that unit's startSlice.
                    this.lastTimeUs = this.ptsUs;
                    this.lastPtsUs = this.durationUs;
                    this.isKeyframe = false;
                    this.hasPending = true;
                }
                // Keyframe status accumulates over all units of the sample: any type 5 unit, or
                // with idrOnly a type 1 unit whose header is intra, marks it.
                this.isKeyframe |= (this.nalType == 5 || (this.idrOnly && this.nalType == 1 && this.previousSlice.isIntraSlice()));
            }

            /**
             * Holds the fields isNewFrame compares; valid means a slice type is known, and
             * hasSlice means the full header was read.
             */
            private static final class SliceHeader
            {
                private boolean hasSlice;
                private boolean valid;
                private NalUtil.SpsData sps;
                private int nalRefIdc;
                private int sliceType;
                private int frameNum;
                private int ppsId;
                private boolean fieldPic;
                private boolean bottomFieldPresent;
                private boolean bottomField;
                private boolean idrFlag;
                private int idrPicId;
                private int picOrderCntLsb;
                private int deltaPicOrderCntBottom;
                private int deltaPicOrderCnt0;
                private int deltaPicOrderCnt1;

                public void reset() {
                    this.valid = false;
                    this.hasSlice = false;
                }

                public void setSliceType(final int sliceType) {
                    this.sliceType = sliceType;
                    this.valid = true;
                }

                public boolean isIntraSlice() {
                    // Slice types 2 and 7 count as intra; without a known type the result is
                    // false.
                    return this.valid && (this.sliceType == 7 || this.sliceType == 2);
                }

                public void update(final NalUtil.SpsData sps, final int nalRefIdc, final int sliceType, final int frameNum, final int ppsId, final boolean fieldPic, final boolean bottomFieldPresent, final boolean bottomField, final boolean idrFlag, final int idrPicId, final int picOrderCntLsb, final int deltaPicOrderCntBottom, final int deltaPicOrderCnt0, final int deltaPicOrderCnt1) {
                    this.sps = sps;
                    this.nalRefIdc = nalRefIdc;
                    this.sliceType = sliceType;
                    this.frameNum = frameNum;
                    this.ppsId = ppsId;
                    this.fieldPic = fieldPic;
                    this.bottomFieldPresent = bottomFieldPresent;
                    this.bottomField = bottomField;
                    this.idrFlag = idrFlag;
                    this.idrPicId = idrPicId;
                    this.picOrderCntLsb = picOrderCntLsb;
                    this.deltaPicOrderCntBottom = deltaPicOrderCntBottom;
                    this.deltaPicOrderCnt0 = deltaPicOrderCnt0;
                    this.deltaPicOrderCnt1 = deltaPicOrderCnt1;
                    this.hasSlice = true;
                    this.valid = true;
                }
            }
        }
    }
