/*
 * Plain data with public fields, which other code fills and reads directly.
 */
package unnamed;

/**
 * A sticker placed by a frame: its file in the frame's folder and its place in percent of the
 * frame (x and y of its top-left corner, end of its right edge).
 */
public class StickerItem {
    public String path;
    public float x;
    public float y;
    public float end;
}
