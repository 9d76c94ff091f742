/*
 * Declares a single callback that hands over the Surface for video output.
 */
package unnamed;

import android.view.Surface;

/**
 * Takes the Surface the preview renderer makes from its video texture; the player decodes into
 * it.
 */
public interface SurfaceSizeSource {
    void setSurface(Surface surface);
}
