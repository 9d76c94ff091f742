/*
 * Owns a SurfaceTexture on a given texture id and forwards the calls the renderer needs: listener
 * setup, latching frames, reading each frame's transform and release.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

/**
 * The SurfaceTexture over the preview's external texture: the player's frames arrive in it.
 */
class SurfaceTextureHolder {
    private final SurfaceTexture surfaceTexture;

    SurfaceTextureHolder(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
    }

    void setListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    /** Logs a pending GL error, if any. */
    void checkGlError() {
        // glGetError returns and clears one error flag per call, so only one pending error is
        // logged here.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTextureHolder", "GL error 0x" + Integer.toHexString(error));
        }
    }

    SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Latches the newest frame into the texture; it must run with the owning GL context current,
     * and getTransformMatrix then describes this frame.
     */
    void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    void release() {
        surfaceTexture.release();
    }
}
