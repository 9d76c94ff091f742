/*
 * Owns one EGL display connection, one OpenGL ES 2 context and one window surface built on the
 * encoder's Surface, all created in the constructor, which throws if any step fails. The drawing
 * thread calls makeCurrent, draws, sets the presentation time and swaps. release tears everything
 * down and releases the Surface as well.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL context whose window surface is the video encoder's input surface: what is drawn while
 * it is current and then swapped becomes the next frame to encode, at the time given before the
 * swap.
 */
class EncoderSurface {
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface surface;

    EncoderSurface(Surface surface) {
        if (surface == null) {
            throw new NullPointerException("the encoder gave no input surface");
        }
        this.surface = surface;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the EGL major and minor version into version[0] and version[1].
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("EGL could not be initialized");
        }
        // 8-bit RGBA, ES 2 rendering, and the recordable flag that lets a codec input surface
        // accept this config.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config is asked for; a count of 0 means none exists even when
        // the call itself succeeds.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        // No shared context; client version 2 matches the ES 2 bit requested above.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        // Both creations are checked together; eglGetError gives the code of the last EGL failure,
        // shown in hex.
        if (context == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("EGL error 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    void makeCurrent() {
        // Binds the context and surface to the calling thread; every later GL call and swap must
        // come from that thread.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    void setPresentationTimeNs(long nanoseconds) {
        // Sets the timestamp the next swap hands to the encoder, so it must come before
        // swapBuffers for each frame.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nanoseconds);
    }

    void swapBuffers() {
        // Submits the drawn frame to the encoder.
        EGL14.eglSwapBuffers(display, eglSurface);
    }

    void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinds first, so the surface and context are not current while they are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
        }
        // The Surface passed in is released too, so the caller must not use it after this.
        surface.release();
        // Resetting to the no-object values makes a second call skip the EGL teardown.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
