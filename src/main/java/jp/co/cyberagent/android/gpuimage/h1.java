/*
 * Creates the EGL display, config, context and pbuffer in the constructor and leaves them current,
 * so the renderer's GL calls land in the pbuffer. a(Renderer) runs the renderer's surface
 * callbacks once at the fixed size. b() draws and copies the pixels into a new ARGB_8888 bitmap,
 * and a() releases everything. Calls from other threads are refused by comparing thread names.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Offscreen EGL pbuffer of a fixed size that a renderer draws into. The EGL context is made
 * current on the thread that creates this object, and only that thread may set the renderer, read
 * the bitmap or destroy it. The pixels are read as they lie in the pbuffer, bottom row first, so
 * the renderer flips vertically to get an upright bitmap.
 */
public class h1 {
    private static final String TAG = "PixelBuffer";
    /**
     * Set by a(Renderer); b() returns null while it is missing.
     */
    private GLSurfaceView.Renderer a;
    private final int b;
    private final int c;
    private final EGL10 d;
    private final EGLDisplay e;
    private final EGLConfig f;
    private final EGLContext g;
    private final EGLSurface h;
    private final GL10 i;
    /**
     * Name of the creating thread, which l() compares against.
     */
    private final String j;

    public h1(EGLContext sharedContext, int width, int height) {
        b = width;
        c = height;
        int[] version = new int[2];
        int[] surfaceAttribs = {EGL10.EGL_WIDTH, b, EGL10.EGL_HEIGHT, c, EGL10.EGL_NONE};
        d = (EGL10) EGLContext.getEGL();
        e = d.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        d.eglInitialize(e, version);
        f = k();
        // 0x3098 is EGL_CONTEXT_CLIENT_VERSION: an OpenGL ES 2 context
        int[] contextAttribs = {0x3098, 2, EGL10.EGL_NONE};
        // Passing sharedContext lets this context use textures created in that other context.
        g = d.eglCreateContext(e, f, sharedContext, contextAttribs);
        h = d.eglCreatePbufferSurface(e, f, surfaceAttribs);
        d.eglMakeCurrent(e, h, h, g);
        i = (GL10) g.getGL();
        j = Thread.currentThread().getName();
    }

    /**
     * Asks first for the number of matching configs, then for that many, and takes the first. The
     * request is 8 bits each for RGBA, with no depth or stencil, and ES 2 capable. If nothing
     * matches, the array is empty and configs[0] throws.
     */
    private EGLConfig k() {
        int[] attribs = {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                // 4 is EGL_OPENGL_ES2_BIT
                EGL10.EGL_RENDERABLE_TYPE, 4,
                EGL10.EGL_NONE
        };
        int[] numConfig = new int[1];
        d.eglChooseConfig(e, attribs, null, 0, numConfig);
        EGLConfig[] configs = new EGLConfig[numConfig[0]];
        d.eglChooseConfig(e, attribs, configs, numConfig[0], numConfig);
        return configs[0];
    }

    /**
     * Logs and returns false on any other thread, and every caller then bails out without touching
     * GL.
     */
    private boolean l() {
        if (!Thread.currentThread().getName().equals(j)) {
            Log.e(TAG, "This thread does not own the OpenGL context.");
            return false;
        }
        return true;
    }

    // setRenderer
    public void a(GLSurfaceView.Renderer renderer) {
        a = renderer;
        if (!l()) {
            return;
        }
        // The surface callbacks run at once on this thread with the pbuffer's size, instead of
        // waiting for a window as a GLSurfaceView would.
        a.onSurfaceCreated(i, f);
        a.onSurfaceChanged(i, b, c);
    }

    // getBitmap: draws twice, so that work queued for the draw has run before the frame read back
    public Bitmap b() {
        if (a == null) {
            Log.e(TAG, "getBitmap: Renderer was not set.");
            return null;
        }
        if (!l()) {
            return null;
        }
        a.onDrawFrame(i);
        a.onDrawFrame(i);
        // One int per pixel: 1080x1920 gives 2,073,600 ints, about 8.3 MB.
        IntBuffer buffer = IntBuffer.allocate(b * c);
        // RGBA bytes in memory match the byte layout of ARGB_8888, so the buffer is copied into
        // the bitmap without swapping channels.
        i.glReadPixels(0, 0, b, c, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        Bitmap bitmap = Bitmap.createBitmap(b, c, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    // destroy: one more draw runs the deletes still queued, then the EGL objects go
    public void a() {
        if (a != null) {
            a.onDrawFrame(i);
        }
        // The context is released from this thread first. Then the surface and context are
        // destroyed and the display terminated, so the object cannot draw again.
        d.eglMakeCurrent(e, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        d.eglDestroySurface(e, h);
        d.eglDestroyContext(e, g);
        d.eglTerminate(e);
    }
}
