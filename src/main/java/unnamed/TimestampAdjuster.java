/*
 * Turns 90 kHz timestamps that wrap at 33 bits into continuous microseconds, shifted so the first
 * one maps to firstTimeUs unless that is Long.MAX_VALUE. A lastPts of Long.MIN_VALUE marks the
 * uninitialized state, and reset returns to it so the next call sets a new offset.
 */
package unnamed;

public final class TimestampAdjuster {
    private final long firstTimeUs;
    private volatile long lastPts;
    private long offsetUs;


    public TimestampAdjuster(long source) {
        this.firstTimeUs = source;
        this.lastPts = Long.MIN_VALUE;
    }


    public boolean isInitialized() {
        return this.lastPts != Long.MIN_VALUE;
    }

    public void reset() {
        this.lastPts = Long.MIN_VALUE;
    }

    public static long ticksToUs(long pts) {
        return pts * 1000000L / 90000L;
    }

    public long adjustTimestamp(long pts) {
        if(this.lastPts != Long.MIN_VALUE) {
            // pick the 33-bit wrap cycle that lands closest to the last timestamp
            long closestPts = (this.lastPts + 4294967296L) / 8589934592L;
            // (lastPts + 2^32) / 2^33 is the nearest cycle; with lastPts 8589934000 and pts 100 it
            // gives cycle 1, and 8589934692 is chosen over 100.
            long previousCycleDifference = (closestPts - 1L) * 8589934592L + pts;
            long cycleDifference = closestPts * 8589934592L + pts;
            pts = Math.abs((long)(previousCycleDifference - this.lastPts)) < Math.abs((long)(
                cycleDifference - this.lastPts))?previousCycleDifference:cycleDifference;
        }

        long timeUs = ticksToUs(pts);
        if(this.firstTimeUs != 9223372036854775807L && this.lastPts == Long.MIN_VALUE) {
            this.offsetUs = this.firstTimeUs - timeUs;
        }

        this.lastPts = pts;
        return timeUs + this.offsetUs;
    }
}
