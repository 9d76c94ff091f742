/*
 * Adds only two static switches to TextureUtils; its inherited static helpers stay reachable under
 * this class name.
 */
package unnamed;

/**
 * The TextureUtils helpers under the name some video files use.
 */
public class DimensionUtils extends TextureUtils {

    /**
     * Whether ShaderFilter2 swaps the sides of a large frame, for flipped and for unflipped input.
     * Neither is set anywhere, so no frame is swapped.
     */
    public static boolean swapWhenFlipped;
    public static boolean swapWhenNotFlipped;
}
