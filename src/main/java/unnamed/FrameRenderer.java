/*
 * Runs a dedicated render loop that every public call talks to through one monitor, sync. create
 * starts the thread and blocks until run has reset the request flags. setEglContext and release
 * block until the loop has handled them, while draw only bumps a counter and returns. On each pass
 * the loop takes one request under the lock, copies the latest texture and matrices, and draws
 * outside the lock so callers are not held up by GL. The expected order is create, then
 * setEglContext once the encoder surface exists, then draw per preview frame, then release, which
 * tears down the EGL objects on the render thread itself.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.PreviewFilter;

/**
 * Draws the camera frames into the video encoder's input surface, on a thread of its own with an
 * EGL context shared with the preview's (so it sees the camera texture). The picture is the
 * preview's, scaled to the file's aspect and mirrored as asked. With noFilter the frames are
 * recorded plain (the editor applies the filter and glitch later); otherwise they go through
 * filter first.
 */
public class FrameRenderer implements Runnable {
    /**
     * Monitor for every request flag and for the hand-off waits in both directions.
     */
    private final Object sync = new Object();
    private final boolean flipVertical;
    private final boolean flipHorizontal;
    private final float viewAspect;
    private final int width;
    private final int height;
    private final boolean noFilter;
    private final BaseFilter filter;

    private EGLContext sharedContext;
    private Object surface;
    private boolean requestSetContext;
    private boolean requestRelease;
    /**
     * Count of frames asked for but not yet drawn. Each loop pass draws at most one, using the
     * newest matrices, so if draw outruns the loop, several passes draw the same latest state.
     */
    private int requestDraw;
    /**
     * Stays -1 until a texture is given; drawFrame skips while it is negative.
     */
    private int texId = -1;
    private final float[] stMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    /**
     * Scale and flip applied on top of the preview's mvp matrix, computed once per context in
     * prepareContext.
     */
    private final float[] fileMatrix = new float[16];
    private float aspectRatio;

    /**
     * EGL handles owned by the render thread; the NO_* values mean no context, which drawFrame and
     * releaseContext test for.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private PreviewFilter previewFilter;
    private FramebufferObject buffer;

    private FrameRenderer(boolean flipVertical, boolean flipHorizontal, float viewAspect, int width,
                          int height, boolean noFilter, BaseFilter filter) {
        this.flipVertical = flipVertical;
        this.flipHorizontal = flipHorizontal;
        this.viewAspect = viewAspect;
        this.width = width;
        this.height = height;
        this.noFilter = noFilter;
        this.filter = filter;
    }

    /**
     * viewAspect is the preview view's long side over its short side.
     */
    public static FrameRenderer create(String name, boolean flipVertical, boolean flipHorizontal,
                                       float viewAspect, int width, int height, boolean noFilter,
                                       BaseFilter filter) {
        FrameRenderer renderer = new FrameRenderer(flipVertical, flipHorizontal, viewAspect, width, height, noFilter, filter);
        // This thread holds the lock before the new thread starts, and run needs the lock to send
        // its first notifyAll, so that notify cannot fire before this wait begins. An interrupt
        // only returns early while the thread is still starting.
        synchronized (renderer.sync) {
            new Thread(renderer, name).start();
            try {
                renderer.sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
        return renderer;
    }

    /**
     * Makes the shared context and the window surface on the encoder's input surface; returns
     * when done.
     */
    public void setEglContext(EGLContext sharedContext, int texId, Object surface) {
        synchronized (sync) {
            // After release, or with no surface to draw into, the call is ignored and does not
            // block.
            if (requestRelease || surface == null) {
                return;
            }
            this.sharedContext = sharedContext;
            this.texId = texId;
            this.surface = surface;
            requestSetContext = true;
            // Wakes the loop, then waits for the notify it sends after prepareContext succeeds or
            // fails.
            sync.notifyAll();
            try {
                sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Asks for one frame drawn with the preview's matrices.
     */
    public void draw(int texId, float[] stMatrix, float[] mvpMatrix, float aspectRatio) {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            this.texId = texId;
            // The matrices are copied, so the caller may reuse its arrays at once; the loop copies
            // them again under the lock before drawing.
            System.arraycopy(stMatrix, 0, this.stMatrix, 0, 16);
            System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
            this.aspectRatio = aspectRatio;
            // A counter rather than a flag, so a request made while a frame is being drawn is not
            // lost.
            requestDraw++;
            sync.notifyAll();
        }
    }

    public void release() {
        synchronized (sync) {
            if (requestRelease) {
                return;
            }
            // Then waits until the loop has freed the EGL objects and sent its final notify; calls
            // made afterwards return at once.
            requestRelease = true;
            sync.notifyAll();
            try {
                sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    public void run() {
        // Resets the flags and wakes create, which is already waiting on sync.
        synchronized (sync) {
            requestSetContext = false;
            requestRelease = false;
            requestDraw = 0;
            sync.notifyAll();
        }
        while (true) {
            boolean drawNow;
            int tex;
            float[] st;
            float[] mvp;
            float ratio;
            synchronized (sync) {
                if (requestRelease) {
                    break;
                }
                // Context setup runs inside the lock, so callers of draw and release block until
                // it finishes.
                if (requestSetContext) {
                    requestSetContext = false;
                    try {
                        prepareContext();
                    } catch (RuntimeException e) {
                        // Without a context the frames are dropped; setEglContext still returns.
                        e.printStackTrace();
                        // Partly made EGL objects are torn down, so drawFrame sees NO_SURFACE and
                        // skips.
                        releaseContext();
                    }
                    sync.notifyAll();
                }
                drawNow = requestDraw > 0;
                if (drawNow) {
                    requestDraw--;
                }
                tex = texId;
                // Snapshots are taken under the lock, so drawing outside it never sees a matrix
                // half written by draw.
                st = stMatrix.clone();
                mvp = mvpMatrix.clone();
                ratio = aspectRatio;
            }
            if (drawNow) {
                drawFrame(tex, st, mvp, ratio);
            } else {
                synchronized (sync) {
                    // Rechecked under the lock just before waiting, because a request that arrived
                    // after the first block has already sent its notify, and waiting now would
                    // miss it.
                    if (requestRelease || requestSetContext || requestDraw > 0) {
                        continue;
                    }
                    try {
                        sync.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop the same way release does.
                        break;
                    }
                }
            }
        }
        synchronized (sync) {
            // Marks the renderer released so later calls return at once, frees EGL here on the
            // owning thread, and wakes release.
            requestRelease = true;
            releaseContext();
            sync.notifyAll();
        }
    }

    private void prepareContext() {
        // Drops any earlier context, so a second setEglContext replaces the first.
        releaseContext();
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // EGL_RECORDABLE_ANDROID asks for a config whose output a video encoder's input surface
        // can accept.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new IllegalStateException("no recordable EGL config");
        }
        // Sharing sharedContext lets this context use the preview's camera texture id.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);

        // The camera texture is an external OES texture, so the first pass samples it with that
        // target.
        previewFilter = new PreviewFilter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        previewFilter.prepare();
        // An offscreen buffer at the file size is made only when there is a filter and noFilter is
        // false; otherwise buffer stays null, and drawFrame uses that to choose one pass or two.
        if (filter != null && !noFilter) {
            buffer = new FramebufferObject();
            buffer.setup(width, height);
            filter.prepare();
            filter.setSize(width, height);
        }
        // The preview's matrix fits the frame to the view. The file's long over short side
        // differs from the view's, so the picture is stretched along the axis that makes it
        // keep its shape, cropping the other (e.g. view 2.0 and file 1.78 scale y by 1.125).
        float fileAspect = (float) Math.max(width, height) / Math.min(width, height);
        // Only one axis is ever scaled: with view 1.5 and file 1.78, scaleX is 1.78 / 1.5 ≈ 1.19
        // and scaleY is 1.
        float scaleX = viewAspect < fileAspect ? fileAspect / viewAspect : 1f;
        float scaleY = viewAspect > fileAspect ? viewAspect / fileAspect : 1f;
        Matrix.setIdentityM(fileMatrix, 0);
        // A negative scale mirrors that axis while keeping the same magnitude.
        Matrix.scaleM(fileMatrix, 0, flipHorizontal ? -scaleX : scaleX, flipVertical ? -scaleY : scaleY, 1f);
    }

    private void drawFrame(int texId, float[] stMatrix, float[] mvpMatrix, float aspectRatio) {
        // Skips when there is no context yet, setup failed, or no texture has been given; the draw
        // request is still used up.
        if (eglSurface == EGL14.EGL_NO_SURFACE || texId < 0) {
            return;
        }
        // Binds this thread to the encoder surface before any GL call of the frame.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        float[] matrix = new float[16];
        // The file scale is applied after the preview's mvp: matrix = fileMatrix × mvpMatrix.
        Matrix.multiplyMM(matrix, 0, fileMatrix, 0, mvpMatrix, 0);
        GLES20.glViewport(0, 0, width, height);
        // With a filter, the preview goes into the offscreen buffer first, and framebuffer 0, the
        // encoder surface, then gets the filtered result.
        if (buffer != null) {
            buffer.enable();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        previewFilter.draw(texId, matrix, stMatrix, aspectRatio);
        if (buffer != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter.drawTo(buffer.getTextureId(), null);
        }
        // Hands the finished frame to the encoder surface.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void releaseContext() {
        // Nothing was ever set up, or it has already been released.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            // The filters' GL objects are freed while the context is still current, before it is
            // destroyed.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            if (previewFilter != null) {
                previewFilter.release();
                previewFilter = null;
            }
            if (buffer != null) {
                buffer.release();
                buffer = null;
            }
        }
        // Unbinds before destroying, then resets the handles so a later prepareContext or release
        // finds nothing left to free.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
        }
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
        }
        EGL14.eglReleaseThread();
        eglSurface = EGL14.EGL_NO_SURFACE;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }
}
