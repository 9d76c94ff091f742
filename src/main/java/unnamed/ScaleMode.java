/*
 * Holds static constants only, and every alias below is the same instance. An identity check
 * against ORIGINAL therefore matches any of its names, and a change to an entry is seen through
 * all of them.
 */
package unnamed;

/**
 * The ratio choices of the cut screen, by ratio index. In each entry bitrate and sampleRate hold
 * the ratio's width and height and codecName its label; the first entry follows the video's own
 * ratio. Callers name the table and its first entry several ways.
 */
public class ScaleMode {
    /**
     * A null label and zero width and height mark the entry that has no fixed ratio.
     */
    public static final TrackFormatSpec ORIGINAL = new TrackFormatSpec((String) null, 0, 0, 0, 0, 0);
    public static final TrackFormatSpec DEFAULT = ORIGINAL, DEFAULT_MODE = ORIGINAL, original = ORIGINAL;

    /**
     * Array order is the ratio index, so inserting or reordering entries changes what every stored
     * or passed index means.
     */
    public static final TrackFormatSpec[] VALUES = {
            ORIGINAL,
            new TrackFormatSpec("1:1", 0, 1, 1, 0, 0),
            new TrackFormatSpec("4:5", 0, 4, 5, 0, 0),
            new TrackFormatSpec("16:9", 0, 16, 9, 0, 0),
            new TrackFormatSpec("9:16", 0, 9, 16, 0, 0),
            new TrackFormatSpec("3:4", 0, 3, 4, 0, 0),
            new TrackFormatSpec("4:3", 0, 4, 3, 0, 0),
            new TrackFormatSpec("2:3", 0, 2, 3, 0, 0),
            new TrackFormatSpec("3:2", 0, 3, 2, 0, 0),
            new TrackFormatSpec("2:1", 0, 2, 1, 0, 0),
    };
    public static final TrackFormatSpec[] MODES = VALUES, RATIOS = VALUES, specs = VALUES;
}
