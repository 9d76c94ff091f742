/*
 * Abstract playable media, exposing its timeline, format and duration.
 */
package unnamed;

public abstract class PlaybackSource {

    public abstract CursorMapper getTimeline();

    public abstract MediaInfo getFormat();

    public abstract long getDuration();

}
