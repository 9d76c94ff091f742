/*
 * Calls only, with no state; whoever implements it decides how an exact seek differs from a quick
 * one.
 */
package unnamed;

/**
 * The playback calls of the trim controller: seek (exact or not), show the new start or end
 * frame of the range, pause and resume.
 */
public interface PlaybackHandler {
    void seekTo(long time, boolean exact);

    void setStartTime(int time);

    void setEndTime(int time);

    void pause();

    void resume();
}
