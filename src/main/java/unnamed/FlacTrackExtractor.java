/*
 * Reads a FLAC stream one block at a time into byteReader and feeds the track and extractor
 * outputs. The first block defines the track format, a later metadata block of type 3 is kept as
 * the seek table, and blocks starting with 0xFF are audio frames, each passed through whole as one
 * timed sample. read returns 0 while blocks remain and -1 once no header can be read.
 */
package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class FlacTrackExtractor extends TrackExtractor {
    private SeekTable seekTable;
    private StreamInfo streamInfo;
    private boolean seekTableRead;

    @Override
    public int read(dy input, iy seekPosition) {
        long inputPosition = ((BufferedExtractorInput) input).getPosition();
        if (!this.headerReader.readHeader((BufferedExtractorInput) input, this.byteReader)) {
            return -1;
        } else {
            byte[] headerData = this.byteReader.data;
            if (this.streamInfo == null) {
                this.streamInfo = new StreamInfo(headerData, 17);
                byte[] codecData = Arrays.copyOfRange(headerData, 9, this.byteReader.getLimit());
                codecData[4] = -128;
                List codecDataList = Collections.singletonList(codecData);
                // Duration in microseconds is totalSamples * 1000000 / sampleRate, so 441000
                // samples at 44100 Hz give 10000000. The bitrate argument is bitsPerSample times
                // sampleRate.
                MediaFormat format = MediaFormat.createAudioFormat(null, "audio/x-flac",
                        this.streamInfo.bitsPerSample * this.streamInfo.sampleRate, -1, this.streamInfo.totalSamples * 1000000L / (long) this.streamInfo.sampleRate, this.streamInfo.channels, this.streamInfo.sampleRate, codecDataList, null);
                this.trackOutput.format(format);
            } else if ((headerData[0] & 255) == 255) {
                // The seek map goes out once, before the first frame: built from the parsed seek
                // table anchored at this frame's input position, or ky.a_4 when no table was seen.
                if (!this.seekTableRead) {
                    if (this.seekTable != null) {
                        this.extractorOutput.seekMap(this.seekTable.getSeekMap(inputPosition, this.streamInfo.sampleRate));
                        this.seekTable = null;
                    } else {
                        this.extractorOutput.seekMap(ky.a_4);
                    }
                    this.seekTableRead = true;
                }

                this.trackOutput.sampleData(this.byteReader, this.byteReader.getLimit());
                this.byteReader.setPosition(0);
                this.byteReader.skipBytes(4);
                long frameNumber = readCodedNumber(this.byteReader.data, 4);

                // With a fixed block size the header holds a frame number instead of a sample number
                if (this.streamInfo.minBlockSize == this.streamInfo.maxBlockSize) {
                    frameNumber *= this.streamInfo.minBlockSize;
                }

                // With a fixed block size of 4096, coded frame 10 becomes sample 40960, which at
                // 44100 Hz is 928798 microseconds after integer division.
                long timeUs = frameNumber * 1000000L / this.streamInfo.sampleRate;
                this.trackOutput.sampleMetadata(timeUs, 1, this.byteReader.getLimit(), 0, null);
            } else {
                if ((headerData[0] & 127) == 3 && this.seekTable == null) {
                    this.seekTable = SeekTable.parse(this.byteReader);
                }
            }

            this.byteReader.reset();
            return 0;
        }
    }

    // Reads the UTF-8 style coded frame or sample number that starts at the given offset.
    private static long readCodedNumber(byte[] data, int offset) {
        int first = data[offset] & 255;
        int length = 0;
        // The count of leading one bits in the first byte is the length. A first byte below 0x80
        // is the value itself; otherwise it keeps its bits below the marker and each following
        // byte adds its low 6 bits. Bytes 0xC3 0x85 give length 2, 0xC3 & 0x1F = 3, then (3 << 6)
        // | 5 = 197.
        while (length < 8 && (first & (0x80 >> length)) != 0) {
            length++;
        }
        if (length == 0) {
            return first;
        }
        long value = first & (0x7F >> length);
        for (int i = 1; i < length; i++) {
            value = (value << 6) | (data[offset + i] & 0x3F);
        }
        return value;
    }
}
