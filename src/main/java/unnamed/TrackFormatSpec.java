/*
 * Immutable set of track format values. The first constructor names the codec and leaves codecId
 * at 0; the second takes a numeric codec id and leaves codecName null.
 */
package unnamed;

public class TrackFormatSpec {
    public final int bitrate;
    public final int channelCount;
    public final int codecId;
    public final String codecName;
    public final int height;
    public final int sampleRate;
    public final int width;

    TrackFormatSpec(String codecName, int channelCount, int bitrate, int sampleRate, int width, int height) {
        this.codecName = codecName;
        this.height = height;
        this.width = width;
        this.codecId = 0;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    TrackFormatSpec(int codecId, int channelCount, int bitrate, int sampleRate, int width, int height) {
        this.height = height;
        this.width = width;
        this.codecName = null;
        this.codecId = codecId;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }
}
