/*
 * Both fields are static and shared process-wide; they start at 0 until update is first called,
 * and update always sets them together.
 */
package unnamed;

/**
 * The size, in pixels, of the editor's video preview, as the player last reported it.
 */
public class RenderSize {
    public static int width;
    public static int height;

    public static void update(int width, int height) {
        RenderSize.width = width;
        RenderSize.height = height;
    }
}
