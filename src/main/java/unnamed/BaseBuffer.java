/*
 * Used as a GLSurfaceView context factory: contexts are made with an optional client version
 * attribute and no sharing, and a failed destroy throws.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Makes the GLSurfaceView's contexts for the given OpenGL ES client version (0 leaves the version
 * to EGL).
 */
public class BaseBuffer implements GLSurfaceView.EGLContextFactory {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private final int version;

    public BaseBuffer(int version) {
        this.version = version;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // E.g. version 2 gives {0x3098, 2, EGL_NONE}; the list must end with EGL_NONE, and 0
        // passes no list at all.
        int[] attribs = version != 0 ? new int[]{EGL_CONTEXT_CLIENT_VERSION, version, EGL10.EGL_NONE} : null;
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        if (!egl.eglDestroyContext(display, context)) {
            // The EGL error code is put in the message.
            throw new RuntimeException("eglDestroyContext failed: " + egl.eglGetError());
        }
    }
}
