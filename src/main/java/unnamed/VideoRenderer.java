/*
 * Draws frames that a SurfaceTexture writes into an external OES texture onto a GLSurfaceView. It
 * can optionally pass them through a filter via an offscreen framebuffer, and can hand each frame
 * to a video encoder. The view renders only on request: each frame arrival bumps a counter and
 * asks for a render, and the draw callback catches up on all pending frames before drawing.
 * Setters that touch GL objects queue their work onto the GL thread, while frame counters and the
 * encoder are guarded by this object's monitor. Once GL setup finishes, the surface texture is
 * posted to the frame listener so frames can start flowing.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;

import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.PreviewFilter;
import com.torsavia.videocore.filter.Seekable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer extends BaseRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private final GLSurfaceView glView;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * renderer, and the frame listener is called there.
     */
    private final Handler handler = new Handler();

    private VideoRenderer.FrameListener listener;

    /**
     * GL name of the external texture the surface texture fills; the same id is given to the
     * encoder.
     */
    private int textureId;

    private PreviewFilter oesTexture;

    /**
     * Offscreen target the video frame is drawn into when a filter is set; its texture becomes the
     * filter's input.
     */
    private FramebufferObject filterChain;

    private BaseFilter filter2;

    /**
     * Set when a new filter arrives or the GL context is recreated, so the next draw prepares and
     * sizes the filter on the GL thread.
     */
    private boolean filterDirty;

    private MediaVideoEncoder frameCallback;

    /**
     * Wall-clock time at construction; Seekable filters are moved to the milliseconds elapsed
     * since then.
     */
    private final long startTime;

    /**
     * Holds projection × view × model, rebuilt on every draw.
     */
    private float[] mvpMatrix = new float[16];

    private float[] projectionMatrix = new float[16];

    private float[] modelMatrix = new float[16];

    private float[] viewMatrix = new float[16];

    /**
     * Starts as identity and is replaced from the surface texture each time a frame is latched.
     */
    private float[] textureMatrix = new float[16];

    private TextureHolder textureHolder;

    /**
     * Needed before setRotation, which divides by its width and height.
     */
    private FrameSize rotationInfo;

    private int rotation = 0;

    private float aspectScale = 1.0f;

    private float ratio = 1.0F;

    private float currentScale = 1.0f;

    private float targetScale = 1.0f;

    /**
     * frameCount counts arrivals reported by onFrameAvailable; renderedFrames counts frames
     * latched in onFilterReady, and the draw loop runs until they match.
     */
    private int frameCount = 0;
    private int renderedFrames = 0;

    public VideoRenderer(GLSurfaceView view) {
        glView = view;
        // GLSurfaceView needs the config chooser and context factory before setRenderer, and the
        // render mode after it, so this order must stay.
        glView.setEGLConfigChooser(new EglConfigChooser(false, 2));
        glView.setEGLContextFactory(new ScratchBuffer());
        glView.setRenderer(this);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Matrix.setIdentityM(textureMatrix, 0);
        startTime = System.currentTimeMillis();
    }

    /**
     * Rebuilds modelMatrix from identity, so any scale applied earlier in onFilterReady is
     * dropped. The matrix is rotated by minus rotation about z. In fill mode with a square view,
     * content ratios 16 and 9 give a scale of max(16/9, 9/16) ≈ 1.78. Otherwise the scale is 1
     * when the view's height-to-width ratio is at least the content ratio. For a 1000×1000 view
     * with 16:9 content, 1 < 1.78, so it scales by 1.78 / 1 = 1.78.
     */
    public void updateModelMatrix(float widthRatio, float heightRatio, boolean needFill) {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.rotateM(modelMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        if (needFill) {
            if (glView.getMeasuredWidth() == glView.getMeasuredHeight()) {
                float maxScale = Math.max(widthRatio / heightRatio, heightRatio / widthRatio);
                Matrix.scaleM(modelMatrix, 0, 1.0f * maxScale, maxScale * 1.0f, 1);
            } else {
                float maxScale = Math.max((float) glView.getMeasuredHeight() / widthRatio, (float) glView.getMeasuredWidth() / heightRatio);
                Matrix.scaleM(modelMatrix, 0, 1.0f * maxScale, maxScale * 1.0f, 1);
            }
        } else {
            float maxScale = (float) glView.getMeasuredHeight() / glView.getMeasuredWidth();
            float imageViewRatio = widthRatio / heightRatio;
            if (maxScale >= imageViewRatio) {
                //imageView是苗条型，视频是扩张型
                Matrix.scaleM(modelMatrix, 0, 1, 1, 1);
            } else {
                maxScale = imageViewRatio / maxScale;
                Matrix.scaleM(modelMatrix, 0, 1.0f * maxScale, maxScale * 1.0f, 1);
            }
        }
    }

    public void setFilter(final BaseFilter filter) {
        // Queued onto the GL thread because releasing the old filter needs the GL context. The new
        // filter is only prepared on the next draw, which requestRender triggers.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter2 != null) {
                    filter2.release();
                }

                filter2 = filter;
                filterDirty = true;
                glView.requestRender();
            }
        });
    }

    public BaseFilter getFilter() {
        return filter2;
    }

    public TextureHolder getTextureHolder() {
        return textureHolder;
    }

    public long getStartTime() {
        return startTime;
    }

    public void releaseFilter() {
        // Releases on the GL thread but leaves filter2 assigned and filterDirty unchanged, so
        // getFilter still returns the released filter.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter2 != null) {
                    filter2.release();
                }
            }
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameCount++;
        glView.requestRender();
    }

    public void setFilterCallback(final MediaVideoEncoder callback) {
        // Queued so that eglGetCurrentContext returns this renderer's context, which the encoder
        // receives together with the texture id. Passing null detaches the encoder.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (VideoRenderer.this) {
                    if (callback != null) {
                        callback.setEglContext(EGL14.eglGetCurrentContext(), textureId);
                    }
                    frameCallback = callback;
                }
            }
        });
    }

    /**
     * Affects the picture only through aspectScale and the next updateModelMatrix call. For a
     * 1920×1080 source, 90 or 270 gives 1080 / 1920 = 0.5625, and other angles give 1920 / 1080 ≈
     * 1.78.
     */
    public void setRotation(int degrees) {
        this.rotation = degrees;
        if (degrees == 90 || degrees == 270) {
            aspectScale = (float) rotationInfo.getHeight() / (float) rotationInfo.getWidth();
        } else {
            aspectScale = (float) rotationInfo.getWidth() / (float) rotationInfo.getHeight();
        }
    }

    /**
     * Runs on the GL thread whenever a context is created. It makes the external texture and wraps
     * it in a TextureHolder that reports frames back here, then sets linear magnification, nearest
     * minification and edge clamping on it.
     */
    @Override
    public void onConfigCreated(EGLConfig config) {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0f);

        int[] textures = new int[1];
        GLES20.glGenTextures(textures.length, textures, 0);
        textureId = textures[0];
        textureHolder = new TextureHolder(textureId);
        textureHolder.setOnFrameAvailableListener(this);

        textureHolder.getTextureTarget();

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        textureHolder.getTextureTarget();

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);

        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        filterChain = new FramebufferObject();
        textureHolder.getTextureTarget();

        oesTexture = new PreviewFilter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        oesTexture.prepare();

        // Eye at z = 5 looking at the origin with y up; together with the frustum's near plane of
        // 5, the z = 0 plane fills the view.
        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

        // A filter set before this context existed has to be prepared again in the new context.
        if (filter2 != null) {
            filterDirty = true;
        }

        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, textures, 0);

        // Posted to the handler so the listener runs on its thread, not the GL thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFrameReady(textureHolder.getSurfaceTexture());
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int width, int height) {
        filterChain.setup(width, height);
        oesTexture.setSize(width, height);

        if (filter2 != null) {
            filter2.setSize(width, height);
        }

        ratio = (float) width / (float) height;
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 5.0f, 7.0f);
    }

    /**
     * Per-frame draw; filter is the final target framebuffer. The frame is latched, drawn with the
     * OES filter either into filterChain or into the currently bound target, then filtered into
     * the target if a filter exists, and finally offered to the encoder.
     */
    @Override
    public void onFilterReady(FramebufferObject filter) {
        if (filter2 instanceof Seekable) {
            ((Seekable) filter2).seekTo(System.currentTimeMillis() - startTime);
        }

        // The old scale is undone before the new one is applied. With current 2 and target 1.5,
        // the matrix is multiplied by 0.5 and then by 1.5, a net 0.75.
        if (currentScale != targetScale) {
            float diffScale = 1.0f / currentScale;
            Matrix.scaleM(modelMatrix, 0, diffScale, diffScale, 1.0f);
            currentScale = targetScale;
            Matrix.scaleM(modelMatrix, 0, currentScale, currentScale, 1.0f);
        }

        synchronized (this) {
            // If three frames arrived since the last draw, updateTexImage and getTransformMatrix
            // run three times, leaving renderedFrames equal to frameCount.
            if (renderedFrames != frameCount) {
                while (renderedFrames != frameCount) {
                    textureHolder.updateTexImage();
                    textureHolder.getTransformMatrix(textureMatrix);
                    renderedFrames++;
                }
            }
        }

        // Preparation happens here, on the GL thread, and sizes the filter to the final target
        // rather than to the surface passed to onSizeChanged.
        if (filterDirty) {
            if (filter2 != null) {
                filter2.prepare();
                filter2.setSize(filter.getWidth(), filter.getHeight());
            }
            filterDirty = false;
        }

        if (filter2 != null) {
            filterChain.enable();
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Multiplication order gives projection × view × model, so the model transform is applied
        // to vertices first.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

        oesTexture.draw(textureId, mvpMatrix, textureMatrix, aspectScale);

        if (filter2 != null) {
            // The target is bound and cleared only after the OES pass, since the filter reads
            // filterChain's texture and writes into the target.
            filter.enable();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            filter2.drawTo(filterChain.getTextureId(), filter);
        }

        synchronized (this) {
            // Uses the same lock as setFilterCallback, so the encoder cannot be swapped while a
            // frame is being handed to it.
            if (frameCallback != null) {
                frameCallback.renderFrame(textureId, textureMatrix, mvpMatrix, aspectScale);
            }
        }
    }

    /**
     * Receives the surface texture once GL setup has finished, so a frame source can start writing
     * into it.
     */
    public interface FrameListener {
        void onFrameReady(SurfaceTexture surfaceTexture);
    }

    /**
     * Must be called before setRotation, which reads these dimensions.
     */
    public void setRotationInfo(FrameSize rotationInfo) {
        this.rotationInfo = rotationInfo;
    }

    public void setFrameListener(VideoRenderer.FrameListener listener) {
        this.listener = listener;
    }
}
