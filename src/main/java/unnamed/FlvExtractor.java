/*
 * Parses an FLV stream into tracks. sniff checks the file header. read runs a state machine: it
 * reads the 9-byte header, skips to the first tag, then reads each 11-byte tag header. Each tag
 * body goes to the audio reader (type 8), the video reader (type 9) or the metadata parser (type
 * 18). Tracks are created from the header flags, and a duration found in the metadata is pushed to
 * both readers. init must come before read so the tracks have an output. seek only restarts the
 * state machine, and the extractor reports itself as not seekable.
 */
package unnamed;

public final class FlvExtractor implements Extractor, SeekMap {
    /**
     * Three-byte signature packed by CommonUtil.toIntegerCode and compared with the first three
     * bytes of the input.
     */
    private static final int FLV_TAG = CommonUtil.toIntegerCode("FLV");
    private ExtractorOutput output;
    private VideoTagReader videoTrack;
    private AudioTagReader audioTrack;
    private AmfMetadataParser metadataTag;
    private int bytesToSkipPlaceholder;
    private final ByteReader prefixBuffer = new ByteReader(4);
    private final ByteReader audioHeaderBuffer = new ByteReader(9);
    private final ByteReader tagHeaderBuffer = new ByteReader(11);
    private final ByteReader tagDataBuffer = new ByteReader();
    public int tagType;
    public int dataSize;
    private int state = 1;
    public long timestampMs;

    /**
     * Reuses one buffer for tag bodies, growing it to the larger of double its capacity and the
     * tag size. For example, at capacity 100 a 150-byte tag gives 200 and a 500-byte tag gives
     * 500. The limit is set so readers see only this tag.
     */
    private ByteReader readTagData(ExtractorInput extractorInput) {
        if (this.dataSize > this.tagDataBuffer.capacity()) {
            ByteReader buffer = this.tagDataBuffer;
            buffer.reset(new byte[Math.max(buffer.capacity() * 2, this.dataSize)], 0);
        } else {
            this.tagDataBuffer.setPosition(0);
        }
        this.tagDataBuffer.setLimit(this.dataSize);
        ((BufferedExtractorInput) extractorInput).readFully(this.tagDataBuffer.data, 0, this.dataSize, false);
        return this.tagDataBuffer;
    }

    @Override
    public boolean sniff(ExtractorInput extractorInput) {
        byte[] data = this.prefixBuffer.data;
        BufferedExtractorInput input = (BufferedExtractorInput) extractorInput;
        input.peekFully(data, 0, 3, false);
        this.prefixBuffer.setPosition(0);
        // Each peek continues from where the last one stopped, so the next peek covers the two
        // bytes after the signature. Any bit set under mask 250 rejects the input.
        if (this.prefixBuffer.readUnsignedInt24() != FLV_TAG) {
            return false;
        }
        input.peekFully(this.prefixBuffer.data, 0, 2, false);
        this.prefixBuffer.setPosition(0);
        if ((this.prefixBuffer.readUnsignedShort() & 250) != 0) {
            return false;
        }
        input.peekFully(this.prefixBuffer.data, 0, 4, false);
        this.prefixBuffer.setPosition(0);
        int headerSize = this.prefixBuffer.readInt();
        // The header size sits at offset 5. Peeking restarts at 0 and jumps over the header, so
        // the next four bytes are the first previous-tag-size field, and they must be zero.
        input.resetPeekPosition();
        input.advancePeekPosition(headerSize, false);
        input.peekFully(this.prefixBuffer.data, 0, 4, false);
        this.prefixBuffer.setPosition(0);
        if (this.prefixBuffer.readInt() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.output = extractorOutput;
    }

    @Override
    public void seek() {
        this.state = 1;
        this.bytesToSkipPlaceholder = 0;
    }

    // States: 1 file header, 2 skip bytes, 3 tag header, 4 tag data.
    @Override
    public int read(ExtractorInput extractorInput, PositionHolder positionHolder) throws com.google.android.exoplayer.z {
        byte[] data;
        while (true) {
            boolean proceed = true;
            switch (this.state) {
                case 1:
                    data = this.audioHeaderBuffer.data;
                    if (((BufferedExtractorInput) extractorInput).readFully(data, 0, 9, true)) {
                        this.audioHeaderBuffer.setPosition(0);
                        this.audioHeaderBuffer.skipBytes(4);
                        int flags = this.audioHeaderBuffer.readUnsignedByte();
                        // Flag value 4 announces audio and value 1 video. A reader is made only
                        // when none exists yet, so a seek that rereads the header does not
                        // duplicate tracks.
                        boolean hasAudio = (flags & 4) != 0;
                        if ((flags & 1) == 0) {
                            proceed = false;
                        }
                        if (!(!hasAudio || this.audioTrack != null)) {
                            this.audioTrack = new AudioTagReader(output.track(8));
                        }
                        if (!(!proceed || this.videoTrack != null)) {
                            this.videoTrack = new VideoTagReader(output.track(9));
                        }
                        if (this.metadataTag == null) {
                            this.metadataTag = new AmfMetadataParser(null);
                        }
                        this.output.endTracks();
                        this.output.seekMap(this);
                        // After the 5 bytes read so far, readInt gives the header size. The rest
                        // of the header plus the 4-byte previous-tag-size field are skipped; for
                        // example, a header size of 9 gives 4.
                        this.bytesToSkipPlaceholder = (this.audioHeaderBuffer.readInt() - 9) + 4;
                        this.state = 2;
                        proceed = true;
                        break;
                    }
                    proceed = false;
                    break;
                case 2:
                    ((BufferedExtractorInput) extractorInput).skipFully(this.bytesToSkipPlaceholder);
                    this.bytesToSkipPlaceholder = 0;
                    this.state = 3;
                    break;
                case 3:
                    data = this.tagHeaderBuffer.data;
                    if (((BufferedExtractorInput) extractorInput).readFully(data, 0, 11, true)) {
                        this.tagHeaderBuffer.setPosition(0);
                        this.tagType = this.tagHeaderBuffer.readUnsignedByte();
                        this.dataSize = this.tagHeaderBuffer.readUnsignedInt24();
                        // The 24-bit timestamp is extended by the next byte as its top 8 bits,
                        // then multiplied by 1000 before it reaches the readers. The last 3 header
                        // bytes are skipped.
                        this.timestampMs = (long) this.tagHeaderBuffer.readUnsignedInt24();
                        this.timestampMs = (long) (this.tagHeaderBuffer.readUnsignedByte() << 24 | this.timestampMs);
                        this.timestampMs *= 1000;
                        this.tagHeaderBuffer.skipBytes(3);
                        this.state = 4;
                        proceed = true;
                        break;
                    }
                    proceed = false;
                    break;
                case 4:
                    int i;
                    if (this.tagType == 8) {
                        i = 1;
                    } else {
                        i = 0;
                    }
                    // A tag type without a matching reader is skipped whole, and the loop goes on
                    // to the next tag instead of returning.
                    if (i == 0 || this.audioTrack == null) {
                        if (this.tagType == 9) {
                            i = 1;
                        } else {
                            i = 0;
                        }
                        if (i == 0 || this.videoTrack == null) {
                            if (this.tagType == 18) {
                                i = 1;
                            } else {
                                i = 0;
                            }
                            if (i == 0 || this.metadataTag == null) {
                                ((BufferedExtractorInput) extractorInput).skipFully(this.dataSize);
                                proceed = false;
                            } else {
                                this.metadataTag.consume(readTagData(extractorInput), this.timestampMs);
                                if (this.metadataTag.getDuration() != -1) {
                                    if (this.audioTrack != null) {
                                        this.audioTrack.setDuration(this.metadataTag.getDuration());
                                    }
                                    if (this.videoTrack != null) {
                                        this.videoTrack.setDuration(this.metadataTag.getDuration());
                                    }
                                }
                            }
                        } else {
                            this.videoTrack.consume(readTagData(extractorInput), this.timestampMs);
                        }
                    } else {
                        this.audioTrack.consume(readTagData(extractorInput), this.timestampMs);
                    }
                    // Every tag is followed by a 4-byte previous-tag-size field, which state 2
                    // skips. After a consumed tag, read returns 0, so each call handles one tag.
                    this.bytesToSkipPlaceholder = 4;
                    this.state = 2;
                    if (!proceed) {
                        continue;
                    }
                    return 0;
                default:
            }
            // A failed header read means end of input, reported as -1.
            if (!proceed) {
                return -1;
            }
        }
    }

    @Override
    public long getPosition(long time) {
        return 0;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public void release() {
    }
}
