/*
 * Renders video frames from a SurfaceTexture with OpenGL ES 2.0, passing them through offscreen
 * framebuffers and filters. onConfigCreated creates the external texture and hands its Surface to
 * the host, onSizeChanged sizes the filters and builds the projection, and onFilterReady draws
 * each frame, which relies on that order. filterMode.type picks the path: type 0 draws the video
 * into a secondary framebuffer, composes it through a pattern filter and redraws the video on top.
 * Type 1 uses a clear color and type 2 a gradient, both set up in onFrameTick. Setters for zoom,
 * offset, rotation and scale rebuild the matrices through updateMatrices, and frame arrival is
 * shared with onFrameAvailable under this object's lock.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.GradientFilter;
import com.torsavia.videocore.filter.Seekable;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLConfig;

public class VideoRenderer2 extends BaseRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = VideoRenderer2.class.getSimpleName();
    /**
     * Width over height of the view, set in onSizeChanged; it is 1 until then.
     */
    private float aspectRatio;
    private BitmapListener bitmapListener;
    /**
     * Set by setBitmapListener and cleared after one capture, so each call yields one bitmap.
     */
    private boolean captureRequested;
    private SurfaceTextureHolder textureHolder;
    private int textureId;
    private com.torsavia.videocore.filter.FramebufferObject overlayFilter;
    private com.torsavia.videocore.filter.PreviewFilter videoFilter;
    private com.torsavia.videocore.filter.FramebufferObject secondaryFilter;

    public interface BitmapListener {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface RendererHost {
        void requestRender();

        void setSurface(Surface surface);
    }

    /**
     * Guarded by this object's lock, because onFrameAvailable and onFilterReady may run on
     * different threads.
     */
    private boolean frameAvailable = false;
    private float[] identityMatrix = new float[16];
    /**
     * For type 0 this holds projection * view * video; for other types it holds only the rotation.
     */
    private float[] textureMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] videoMatrix = new float[16];
    /**
     * Same fit as videoMatrix but without translation; it is used for the first video pass in type
     * 0 and for the gradient.
     */
    private float[] overlayMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] stMatrix = new float[16];
    /**
     * Content ratio weighed against aspectRatio in updateMatrices; it is also passed to the
     * pattern filter as its ratio.
     */
    private float scaleY = 1.0f;
    private int rotation = 0;
    private float zoom = 1.0f;
    private float translateX = 0.0f;
    private float offsetY = 0.0f;
    private int viewWidth;
    private int viewHeight;
    private RendererHost host = null;
    private AtomicLong timestamp = null;
    private FilterPreset filterMode = FilterPresets.DEFAULT;
    /**
     * -1 means no pattern; otherwise it holds the id returned by TextureUtils.loadTexture, and 0
     * makes onFilterReady reload the pattern from patternPath.
     */
    private int patternIndex = -1;
    private String patternPath = null;
    /**
     * Computed in updateMatrices and pushed to the pattern filter on the next onFilterReady.
     */
    private float patternScale;
    /**
     * Defers prepare of a new custom filter to onFilterReady, which issues GL calls.
     */
    private boolean customFilterPending = false;
    private BaseFilter customFilter = null;
    private PatternFilter patternFilter = null;
    private GradientFilter effectFilter = null;

    VideoRenderer2(RendererHost host) {
        Matrix.setIdentityM(this.identityMatrix, 0);
        Matrix.setIdentityM(this.stMatrix, 0);
        this.aspectRatio = 1.0f;
        this.host = host;
        this.timestamp = new AtomicLong();
    }

    /**
     * Fits the content into the view as xs and ys. Without rotation, a ratio below the view's
     * shrinks x: scaleY 0.5 in a view of ratio 1 gives xs 0.5, ys 1. A ratio above it shrinks y:
     * scaleY 2 gives xs 1, ys 0.5.
     */
    private void updateMatrices() {
        boolean isNormal = this.filterMode.type == 0;
        boolean isPattern = isNormal && !TextUtils.isEmpty(this.patternPath);
        // True when rotation % 180 is 90, as for 90 or 270; the fit then uses the inverse content
        // ratio.
        boolean iss = this.rotation % 180 == 90;
        float xs = this.scaleY;
        float ys = this.aspectRatio;
        float scale = this.scaleY;
        float aspect = this.aspectRatio;
        if (scale <= aspect) {
            if (!iss) {
                xs = scale / aspect;
                ys = 1.0f;
            } else {
                // Example: with scaleY 0.5 and aspectRatio 3, 1/0.5 = 2 is below 3, so xs = 1/3
                // and ys = 2; otherwise the starting values stay.
                float inverse = 1.0f / scale;
                if (inverse < this.aspectRatio) {
                    xs = 1.0f / this.aspectRatio;
                    ys = 1.0f / scale;
                }
            }
        } else if (scale > aspect) {
            if (!iss) {
                xs = 1.0f;
                ys = aspect / scale;
            } else {
                float inverse = 1.0f / scale;
                if (!(inverse > this.aspectRatio)) {
                    xs = 1.0f / this.aspectRatio;
                    ys = 1.0f / scale;
                }
            }
        } else {
            // neither comparison holds when a ratio is NaN
            xs = 1.0f;
            ys = 1.0f;
        }
        float zoomFactor = this.zoom;
        if (zoomFactor != 1.0f) {
            xs *= zoomFactor;
            ys *= zoomFactor;
        }
        // For types other than 0 with a quarter turn, dividing xs and multiplying ys by scaleY
        // swaps the content's proportions: scaleY 2 halves xs and doubles ys.
        if (!isNormal && iss) {
            float videoScale = this.scaleY;
            xs /= videoScale;
            ys *= videoScale;
        }
        Matrix.setIdentityM(this.videoMatrix, 0);
        Matrix.setIdentityM(this.textureMatrix, 0);
        Matrix.setIdentityM(this.overlayMatrix, 0);
        // The frustum spans ±aspectRatio horizontally, so in type 0 a translateX of 1 moves by
        // aspectRatio units, which is half the view width.
        if (this.translateX != 0.0f || this.offsetY != 0.0f) {
            if (isNormal) {
                Matrix.translateM(this.videoMatrix, 0, this.aspectRatio * this.translateX, this.offsetY, 0.0f);
            } else {
                Matrix.translateM(this.videoMatrix, 0, this.translateX, this.offsetY, 0.0f);
            }
        }
        // Type 0 rotates the geometry; other types rotate only textureMatrix, which leaves
        // videoMatrix free for getMatrix.
        int degrees = this.rotation;
        if (degrees != 0) {
            if (isNormal) {
                Matrix.rotateM(this.videoMatrix, 0, degrees, 0.0f, 0.0f, 1.0f);
            } else {
                Matrix.rotateM(this.textureMatrix, 0, degrees, 0.0f, 0.0f, 1.0f);
            }
        }
        // Applied after translate and rotate, so vertices are scaled first, then rotated, then
        // moved.
        Matrix.scaleM(this.videoMatrix, 0, xs, ys, 1.0f);
        if (isNormal) {
            Matrix.multiplyMM(this.textureMatrix, 0, this.viewMatrix, 0, this.videoMatrix, 0);
            float[] texture = this.textureMatrix;
            Matrix.multiplyMM(texture, 0, this.projectionMatrix, 0, texture, 0);
        }
        // The overlay gets the same rotation and scale but no translation. patternScale is the
        // inverse of the fitted size, so the pattern covers the view: an unrotated xs 0.5, ys 1
        // gives max(2, 1) = 2.
        if (isNormal && !isPattern) {
            int overlayDegrees = this.rotation;
            if (overlayDegrees != 0) {
                Matrix.rotateM(this.overlayMatrix, 0, overlayDegrees, 0.0f, 0.0f, 1.0f);
            }
            Matrix.scaleM(this.overlayMatrix, 0, xs, ys, 1.0f);
            float[] overlay = this.overlayMatrix;
            Matrix.multiplyMM(overlay, 0, this.viewMatrix, 0, overlay, 0);
            float[] projected = this.overlayMatrix;
            Matrix.multiplyMM(projected, 0, this.projectionMatrix, 0, projected, 0);
            float kx;
            float ky;
            if (iss) {
                kx = this.aspectRatio / ys;
                ky = 1.0f / this.aspectRatio / xs;
            } else {
                kx = 1.0f / xs;
                ky = 1.0f / ys;
            }
            this.patternScale = Math.max(kx, ky);
        }
    }

    /**
     * Releases the previous filter at once; the new one is prepared and sized on the next
     * onFilterReady, which requestRender triggers.
     */
    void setCustomFilter(BaseFilter customFilter) {
        BaseFilter baseFilter = this.customFilter;
        if (baseFilter != null) {
            baseFilter.release();
            this.customFilter = null;
        }
        this.customFilter = customFilter;
        this.customFilterPending = true;
        this.host.requestRender();
    }

    @Override
    protected void onFrameEnd() {
        super.onFrameEnd();
        if (this.captureRequested && this.bitmapListener != null) {
            this.captureRequested = false;
            // The read covers the whole view after the frame is drawn, with one int per RGBA
            // pixel.
            IntBuffer pixelBuf = IntBuffer.allocate(this.viewWidth * this.viewHeight);
            GLES20.glReadPixels(0, 0, this.viewWidth, this.viewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuf);
            Bitmap bitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuf);
            android.graphics.Matrix m = new android.graphics.Matrix();
            m.postRotate(0.0f);
            // GL rows start at the bottom, so flip vertically
            m.postScale(1.0f, -1.0f);
            // The copy applies the flip; the zero rotation leaves the image unchanged.
            Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            this.bitmapListener.onBitmapReady(out);
        }
    }

    /**
     * The fields are nulled, so onFilterReady and onFrameTick recreate these filters lazily at the
     * current size.
     */
    public void releaseFilters() {
        PatternFilter pattern = this.patternFilter;
        if (pattern != null) {
            pattern.release();
            this.patternFilter = null;
        }
        GradientFilter gradientFilter = this.effectFilter;
        if (gradientFilter != null) {
            gradientFilter.release();
            this.effectFilter = null;
        }
    }

    int getRotation() {
        return this.rotation;
    }

    public float getAspectRatio() {
        return this.aspectRatio;
    }

    /**
     * Releases every GL object held; unlike releaseFilters, it leaves the references set.
     */
    public void releaseAll() {
        BaseFilter baseFilter = this.customFilter;
        if (baseFilter != null) {
            baseFilter.release();
        }
        SurfaceTextureHolder holder = this.textureHolder;
        if (holder != null) {
            holder.release();
        }
        PatternFilter pattern = this.patternFilter;
        if (pattern != null) {
            pattern.release();
        }
        GradientFilter gradientFilter = this.effectFilter;
        if (gradientFilter != null) {
            gradientFilter.release();
        }
        com.torsavia.videocore.filter.PreviewFilter preview = this.videoFilter;
        if (preview != null) {
            preview.release();
        }
        com.torsavia.videocore.filter.FramebufferObject secondary = this.secondaryFilter;
        if (secondary != null) {
            secondary.release();
        }
        com.torsavia.videocore.filter.FramebufferObject overlay = this.overlayFilter;
        if (overlay != null) {
            overlay.release();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only sets the flag and asks for a render; the texture update itself happens in
        // onFilterReady under the same lock.
        synchronized (this) {
            this.frameAvailable = true;
            this.host.requestRender();
        }
    }

    @Override
    public void onConfigCreated(EGLConfig eglConfig) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        int[] texture = new int[1];
        // The texture id must exist before SurfaceTextureHolder, which wraps it. The Surface built
        // on it goes to the host, so frames land in this texture.
        GLES20.glGenTextures(texture.length, texture, 0);
        this.textureId = texture[0];
        this.textureHolder = new SurfaceTextureHolder(this.textureId);
        this.textureHolder.setListener(this);
        this.textureHolder.checkGlError();
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
        this.textureHolder.checkGlError();
        TextureUtils.setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_NEAREST);
        // Unbinding GL_TEXTURE_2D leaves the external texture binding alone.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.overlayFilter = new com.torsavia.videocore.filter.FramebufferObject();
        this.textureHolder.checkGlError();
        this.videoFilter = new com.torsavia.videocore.filter.PreviewFilter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        this.videoFilter.prepare();
        SurfaceTexture st = this.textureHolder.getSurfaceTexture();
        Surface s = new Surface(st);
        this.host.setSurface(s);
        // The camera sits at z=5 looking at the origin. With the frustum's near plane at 5, a quad
        // at z=0 spanning ±aspectRatio by ±1 fills the viewport exactly.
        Matrix.setLookAtM(this.viewMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
        synchronized (this) {
            // A new texture has no frame yet, so any earlier flag is dropped.
            this.frameAvailable = false;
        }
        // A custom filter set before this context existed is prepared again on the next frame.
        if (this.customFilter != null) {
            this.customFilterPending = true;
        }
        // GL_MAX_TEXTURE_SIZE
        GLES20.glGetIntegerv(3379, texture, 0);
    }

    void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateMatrices();
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
        updateMatrices();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.overlayFilter.setup(width, height);
        this.videoFilter.setSize(width, height);
        com.torsavia.videocore.filter.FramebufferObject secondary = this.secondaryFilter;
        if (secondary != null) {
            secondary.setup(width, height);
        }
        PatternFilter pattern = this.patternFilter;
        if (pattern != null) {
            pattern.setSize(width, height);
        }
        GradientFilter gradientFilter = this.effectFilter;
        if (gradientFilter != null) {
            gradientFilter.setSize(width, height);
        }
        BaseFilter baseFilter = this.customFilter;
        if (baseFilter != null) {
            baseFilter.setSize(width, height);
        }
        // The cast avoids integer division: 1080 by 1920 gives 0.5625, while 0 by 0 gives NaN,
        // which falls to the else branch in updateMatrices.
        this.aspectRatio = (float) width / height;
        PatternFilter loadedPattern = this.patternFilter;
        // The ratio only reaches a pattern filter whose texture has loaded.
        if (loadedPattern != null && this.patternIndex > 0) {
            loadedPattern.setRatio(this.scaleY);
        }
        float[] projection = this.projectionMatrix;
        float ratio = this.aspectRatio;
        Matrix.frustumM(projection, 0, -ratio, ratio, -1.0f, 1.0f, 5.0f, 7.0f);
        updateMatrices();
    }

    /**
     * Per-frame pipeline: seek a seekable custom filter to the timestamp, latch the newest video
     * frame, and prepare a pending custom filter. It then draws the video into an offscreen
     * target, composes the pattern for type 0, and finally runs the custom filter into input.
     */
    @Override
    public void onFilterReady(com.torsavia.videocore.filter.FramebufferObject input) {
        float ratio;
        BaseFilter baseFilter = this.customFilter;
        if (baseFilter instanceof Seekable) {
            ((Seekable) baseFilter).seekTo(this.timestamp.get());
        }
        synchronized (this) {
            if (this.frameAvailable) {
                // The transform is read right after updateTexImage because it belongs to the frame
                // just latched.
                this.textureHolder.updateTexImage();
                this.textureHolder.getTransformMatrix(this.stMatrix);
                this.frameAvailable = false;
            }
        }
        float[] matrix = this.textureMatrix;
        if (this.customFilterPending) {
            BaseFilter pendingFilter = this.customFilter;
            if (pendingFilter != null) {
                pendingFilter.prepare();
                this.customFilter.setSize(input.getWidth(), input.getHeight());
            }
            this.customFilterPending = false;
        }
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        if (this.filterMode.type == 0) {
            matrix = this.overlayMatrix;
            // Created on the first type 0 frame, or after releaseFilters has nulled the pattern
            // filter.
            if (this.patternFilter == null) {
                this.secondaryFilter = new com.torsavia.videocore.filter.FramebufferObject();
                this.secondaryFilter.setup(this.viewWidth, this.viewHeight);
                this.patternFilter = new PatternFilter(this.filterMode.patternLevel);
                this.patternFilter.prepare();
                this.patternFilter.setSize(this.viewWidth, this.viewHeight);
            }
            // The scale is reset only when patternScale has changed since it was last applied.
            if (this.patternFilter.getScaleX() != this.patternScale || this.patternFilter.getScaleY() != this.patternScale) {
                this.patternFilter.resetScale();
                this.patternFilter.setScale(this.patternScale, this.patternScale);
            }
            // The first pass targets the secondary framebuffer for type 0, or overlayFilter when a
            // custom filter needs the video; otherwise the current binding stays.
            this.secondaryFilter.enable();
        } else if (this.customFilter != null) {
            this.overlayFilter.enable();
        }
        // GL_COLOR_BUFFER_BIT
        GLES20.glClear(16384);
        // Type 0 draws with overlayMatrix and the view's aspect; other types use textureMatrix
        // with ratio 1.
        if (this.filterMode.type != 0) {
            ratio = 1.0f;
        } else {
            ratio = this.aspectRatio;
        }
        this.videoFilter.draw(this.textureId, matrix, this.stMatrix, ratio);
        if (this.filterMode.type == 0) {
            // The second pass goes straight to input when there is no custom filter, and otherwise
            // to overlayFilter for the custom filter to read.
            com.torsavia.videocore.filter.FramebufferObject surface = this.customFilter == null ? input : this.overlayFilter;
            surface.enable();
            GLES20.glClear(16384);
            int index = this.patternIndex;
            if (index != -1) {
                // A pattern id of 0 reloads the bitmap here, inside the frame's GL work.
                if (index == 0) {
                    setPatternPath(this.patternPath);
                }
                this.patternFilter.draw(this.patternIndex, surface);
            } else {
                // With no pattern image, the pattern filter draws from the video rendered in the
                // first pass.
                this.patternFilter.draw(this.secondaryFilter.getTextureId(), surface);
            }
            // The video is redrawn on top with the full MVP, translation included.
            this.videoFilter.draw(this.textureId, this.textureMatrix, this.stMatrix, this.aspectRatio);
        }
        if (this.customFilter != null) {
            input.enable();
            GLES20.glClear(16384);
            // Reads overlayFilter's texture, which holds the output of the earlier passes.
            this.customFilter.drawTo(this.overlayFilter.getTextureId(), input);
        }
    }

    public void setBitmapListener(BitmapListener listener) {
        this.bitmapListener = listener;
        this.captureRequested = true;
    }

    @Override
    protected void onFrameTick(int frame) {
        FilterPreset mode = this.filterMode;
        int type = mode.type;
        // The gradient is created lazily here with the current colors; later color changes arrive
        // through setFilterMode.
        if (type == 2) {
            if (this.effectFilter == null) {
                this.effectFilter = new GradientFilter();
                this.effectFilter.prepare();
                this.effectFilter.setSize(this.viewWidth, this.viewHeight);
                this.effectFilter.setGradient(this.filterMode.gradientStyle, this.filterMode.color, this.filterMode.secondColor);
            }
            this.effectFilter.draw(frame, this.overlayMatrix);
        } else if (type == 1) {
            // Channels from 0 to 255 are scaled to 0 to 1, so red 255 gives 1.0.
            GLES20.glClearColor(Color.red(mode.color) / 255.0f, Color.green(this.filterMode.color) / 255.0f, Color.blue(this.filterMode.color) / 255.0f, 1.0f);
        }
    }

    @Override
    protected float[] getMatrix() {
        // Type 0 already carries projection, view and model in textureMatrix, so the base renderer
        // gets identity; other types get videoMatrix with translate and scale.
        return this.filterMode.type != 0 ? this.videoMatrix : this.identityMatrix;
    }

    @Override
    protected boolean hasMatrix() {
        return true;
    }

    void setTimestamp(long timestamp) {
        this.timestamp.set(timestamp);
    }

    void setOffset(float dx, float dy) {
        // Values strictly between -0.05 and 0.05 snap to 0, so 0.03 becomes 0; the matrices are
        // rebuilt only on change.
        if (dx < 0.05d && dx > -0.05d) {
            dx = 0.0f;
        }
        if (dy < 0.05d && dy > -0.05d) {
            dy = 0.0f;
        }
        if (this.translateX != dx || this.offsetY != dy) {
            this.translateX = dx;
            this.offsetY = dy;
            updateMatrices();
        }
    }

    void setZoom(float zoom) {
        // Values strictly between 0.95 and 1.05 snap to 1, so 1.04 becomes 1.
        if (zoom < 1.05d && zoom > 0.95d) {
            zoom = 1.0f;
        }
        if (this.zoom != zoom) {
            this.zoom = zoom;
            updateMatrices();
        }
    }

    void setFilterMode(FilterPreset modeInfo) {
        // Of the mode, updateMatrices reads only whether type is 0, so switching between types 1
        // and 2 skips it.
        boolean needsMatrixChange = (modeInfo.type == 0) != (this.filterMode.type == 0);
        this.filterMode = modeInfo;
        if (needsMatrixChange) {
            updateMatrices();
        }
        // Filters that already exist get the new settings; filters of other types stay allocated
        // until releaseFilters.
        GradientFilter gradientFilter = this.effectFilter;
        if (gradientFilter != null && modeInfo.type == 2) {
            gradientFilter.setGradient(modeInfo.gradientStyle, modeInfo.color, modeInfo.secondColor);
        }
        PatternFilter pattern = this.patternFilter;
        if (pattern != null && modeInfo.type == 0) {
            pattern.setLevel(modeInfo.patternLevel);
        }
    }

    void setPatternPath(String path) {
        this.patternPath = path;
        // A null or empty path clears the pattern and sets patternIndex to -1.
        if (TextUtils.isEmpty(path)) {
            this.patternIndex = -1;
            PatternFilter pattern = this.patternFilter;
            if (pattern != null) {
                pattern.clearPattern();
            }
        } else {
            Bitmap b = null;
            try {
                // An OutOfMemoryError leaves b null, so the check below returns with patternIndex
                // -1 and without rebuilding the matrices.
                b = BitmapFactory.decodeFile(path);
            } catch (OutOfMemoryError e) {
                this.patternIndex = -1;
                e.printStackTrace();
            }
            if (b == null || b.isRecycled()) {
                this.patternIndex = -1;
                return;
            }
            // The bitmap is uploaded to a texture and recycled afterwards, so only the texture id
            // is kept.
            this.patternIndex = TextureUtils.loadTexture(b, -1, false);
            PatternFilter pattern = this.patternFilter;
            if (pattern != null && this.patternIndex > 0) {
                pattern.setRatio(this.scaleY);
            }
            b.recycle();
        }
        // isPattern depends on patternPath, so the overlay matrix and patternScale are rebuilt.
        updateMatrices();
        Log.e(TAG, StringUtils.builder("patternPath: ").append(this.patternPath).toString());
    }
}
