/*
 * Holds one static DefaultOverlay and a default alpha. release flushes and then closes the overlay
 * cache, and drops the reference so a later release does nothing.
 */
package unnamed;

public class OverlayController {
    private static DefaultOverlay overlay;
    private static float defaultAlpha = 0.35f;

    public static void release() {
        DefaultOverlay imageWorker = overlay;
        if (imageWorker != null) {
            imageWorker.flushCache();
            overlay.closeCache();
            overlay = null;
        }
    }

    public static void setDefaultAlpha(float f) {
        defaultAlpha = f;
    }
}
