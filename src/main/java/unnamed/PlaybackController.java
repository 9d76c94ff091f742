/*
 * A contract of calls only, holding no state; the range it keeps playback within is set through
 * the start and end updates.
 */
package unnamed;

/**
 * Playback of the music cutter's preview, kept inside the range being cut.
 */
public interface PlaybackController {
    void updateCutterStart(int startTime);

    void updateCutterEnd(int endTime);

    void seekTo(int progress, boolean useDelay);

    /**
     * Back to the range start when the position has left the range.
     */
    void checkPlaybackBounds();

    void stop();
}
