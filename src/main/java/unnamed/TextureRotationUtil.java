/*
 * Picks one of four fixed coordinate tables by rotation, copies it, and mirrors the copy's s
 * and/or t values for the requested flips.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.Rotation;

/**
 * Texture coordinates for the quad bottom-left, bottom-right, top-left, top-right, so that a
 * bitmap uploaded top row first shows upright, turned by a rotation and mirrored by the flips.
 */
public class TextureRotationUtil {
    /**
     * Public and shared, so callers must not write into it; getRotation only ever hands out
     * copies.
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotatedTex;
        switch (rotation) {
            case ROTATION_90:
                rotatedTex = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotatedTex = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotatedTex = TEXTURE_ROTATED_270;
                break;
            default:
                // Covers NORMAL and any other value, which get the unrotated table.
                rotatedTex = TEXTURE_NO_ROTATION;
                break;
        }
        // Cloned so that flipping never alters the shared tables.
        rotatedTex = rotatedTex.clone();
        // Each pair is (s, t): a horizontal flip maps s to 1 - s and a vertical one maps t to 1 -
        // t. Example: the unrotated table with flipHorizontal turns the bottom-left pair (0, 1)
        // into (1, 1).
        for (int i = 0; i < rotatedTex.length; i += 2) {
            if (flipHorizontal) {
                rotatedTex[i] = 1.0f - rotatedTex[i];
            }
            if (flipVertical) {
                rotatedTex[i + 1] = 1.0f - rotatedTex[i + 1];
            }
        }
        return rotatedTex;
    }
}
