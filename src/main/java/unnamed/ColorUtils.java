/*
 * Wraps the AndroidX luminance calculation under an app-level class of the same name.
 */
package unnamed;

/**
 * Colour measures.
 */
public class ColorUtils {

    /**
     * Relative luminance from 0 (black) to 1 (white).
     */
    public static double getLuminance(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color);
    }
}
