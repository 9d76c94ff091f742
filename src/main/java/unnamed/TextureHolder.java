/*
 * Wraps a SurfaceTexture on a given texture id and relays its frame events to a listener that can
 * be set or replaced at any time.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

/**
 * The SurfaceTexture the camera writes its frames into, bound to an external texture.
 */
public class TextureHolder implements SurfaceTexture.OnFrameAvailableListener {
    private final SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener listener;

    public TextureHolder(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        // Registering itself once lets the outer listener change later without touching the
        // SurfaceTexture; frames that arrive before one is set are dropped in onFrameAvailable.
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        this.listener = listener;
    }

    public int getTextureTarget() {
        // Always the external target, the one SurfaceTexture content is sampled through.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    public void getTransformMatrix(float[] matrix) {
        surfaceTexture.getTransformMatrix(matrix);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        if (listener != null) {
            listener.onFrameAvailable(surfaceTexture);
        }
    }
}
