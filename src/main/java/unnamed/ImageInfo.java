/*
 * One public field and no logic; cells stays null until something sets it.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

/**
 * The photo's place in a frame: the corners of its cell in percent of the frame.
 */
public class ImageInfo {
    public List<PointF> cells;
}
