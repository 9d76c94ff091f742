/*
 * Splits an MPEG audio byte stream into frames for the owning sink, using a three-state machine in
 * process. State 0 scans for the frame sync, state 1 gathers the 4-byte header, and state 2
 * forwards the frame bytes. The first valid header also publishes the audio MediaFormat. Each
 * finished frame gets sample metadata at timeUs, which then advances by one frame duration. State
 * persists across process calls, so a sync, header or frame split over several chunks resumes
 * where it stopped.
 */
package unnamed;

import com.google.android.exoplayer.MediaFormat;

final class MpegAudioReader extends ProcessorBase {
    /**
     * Set once and not cleared by stop, so the format is published only for the first frame.
     */
    private boolean firstFrameSeen;
    /**
     * Total frame length from the header, the 4 header bytes included.
     */
    private int frameBytesLeft;
    private long frameDurationUs;
    /**
     * Bytes of the current header or frame gathered so far; it reaches 4 in state 1 and keeps
     * counting in state 2.
     */
    private int frameSize;
    private final ByteReader headerBuffer;
    private final MpegFrameHeader headerInfo;
    private int state;
    /**
     * Whether the last scanned byte was 0xFF; it is carried across calls, so a sync pair split
     * between chunks is still found.
     */
    private boolean syncFound;
    private long timeUs;

    public MpegAudioReader(TagSink output) {
        super(output);
        this.state = 0;
        this.headerBuffer = new ByteReader(4);
        // The 0xFF sync byte is consumed during the scan and never copied, so byte 0 is preset and
        // only bytes 1 to 3 are filled.
        this.headerBuffer.data[0] = -1;
        this.headerInfo = new MpegFrameHeader();
    }

    @Override
    public void seek(long startUs, boolean flag) {
        this.timeUs = startUs;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        this.state = 0;
        this.frameSize = 0;
        this.syncFound = false;
    }

    @Override
    public void process(ByteReader data) {
        outer:
        while (data.bytesLeft() > 0) {
            switch (this.state) {
                case 0:
                    // look for the 0xFF 0xE0 frame sync pattern
                    byte[] bytes = data.data;
                    int pos = data.getPosition();
                    int startOffset = data.limit();
                    while (true) {
                        if (pos < startOffset) {
                            boolean isFirstSyncByte = (bytes[pos] & 255) == 255;
                            boolean foundMatch = this.syncFound && (bytes[pos] & 224) == 224;
                            this.syncFound = isFirstSyncByte;
                            // Example: for bytes FF E3, the FF sets syncFound and E3 matches,
                            // since E3 & E0 equals E0; E3 becomes header byte 1.
                            if (foundMatch) {
                                data.setPosition(pos + 1);
                                this.syncFound = false;
                                this.headerBuffer.data[1] = bytes[pos];
                                this.frameSize = 2;
                                this.state = 1;
                                continue outer;
                            } else {
                                pos++;
                            }
                        } else {
                            data.setPosition(startOffset);
                            break;
                        }
                    }
                    break;
                case 1:
                    int bytesToRead = Math.min(data.bytesLeft(), 4 - this.frameSize);
                    data.readBytes(this.headerBuffer.data, this.frameSize, bytesToRead);
                    this.frameSize += bytesToRead;
                    if (this.frameSize >= 4) {
                        this.headerBuffer.setPosition(0);
                        if (MpegFrameHeader.parse(this.headerBuffer.readInt(), this.headerInfo)) {
                            this.frameBytesLeft = this.headerInfo.frameSize;
                            if (!this.firstFrameSeen) {
                                // Example: 1152 samples at 44100 Hz give 1152000000 / 44100 =
                                // 26122 us after integer division.
                                this.frameDurationUs = (this.headerInfo.samplesPerFrame * 1000000L) / this.headerInfo.sampleRate;
                                MediaFormat format = MediaFormat.createAudioFormat(null, this.headerInfo.mimeType, -1, 4096, -1L, this.headerInfo.channels, this.headerInfo.sampleRate, null, null);
                                this.owner.format(format);
                                this.firstFrameSeen = true;
                            }
                            this.headerBuffer.setPosition(0);
                            // The header itself goes out as the first 4 bytes of the sample.
                            this.owner.sampleData(this.headerBuffer, 4);
                            this.state = 2;
                        } else {
                            // An invalid header drops back to scanning at the current position;
                            // the 3 bytes already taken are not scanned again.
                            this.frameSize = 0;
                            this.state = 0;
                        }
                    } else {
                        continue;
                    }
                    break;
                case 2:
                    // A frame may span many calls; only the bytes still missing from this frame
                    // are taken.
                    int bytesToRead2 = Math.min(data.bytesLeft(), this.frameBytesLeft - this.frameSize);
                    this.owner.sampleData(data, bytesToRead2);
                    this.frameSize += bytesToRead2;
                    if (this.frameSize >= this.frameBytesLeft) {
                        // Metadata is reported only after the last byte of the frame has been
                        // forwarded.
                        this.owner.sampleMetadata(this.timeUs, 1, this.frameBytesLeft, 0, null);
                        this.timeUs += this.frameDurationUs;
                        this.frameSize = 0;
                        this.state = 0;
                    } else {
                        continue;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
