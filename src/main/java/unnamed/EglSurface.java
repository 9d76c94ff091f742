package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class EglSurface {
    private final EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Creates an EGL surface for the given surface object.
     */
    EglSurface(EglCore eglCore, Object surface) {
        // The type is checked before eglCore is touched, so an unsupported object creates nothing.
        if (!(surface instanceof SurfaceView) &&
                !(surface instanceof Surface) &&
                !(surface instanceof SurfaceHolder) &&
                !(surface instanceof SurfaceTexture)) {
            throw new IllegalArgumentException("unsupported surface");
        }

        this.eglCore = eglCore;
        eglSurface = this.eglCore.createWindowSurface(surface);
        // query the surface width and height
        this.eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
        this.eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    /**
     * Swaps buffers to publish the current frame.
     */
    public void swapBuffers() {
        eglCore.swapBuffers(eglSurface);
    }

    /**
     * Release the EGL surface.
     */
    public void release() {
        // The surface is made not current before it is released. Afterwards eglSurface is
        // EGL_NO_SURFACE, and makeCurrent and swapBuffers then pass that value.
        eglCore.makeNothingCurrent();
        eglCore.releaseSurface(eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
    }

}
