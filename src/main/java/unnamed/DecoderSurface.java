/*
 * Renders each decoded frame of one export input into the encoder's current GL surface. The
 * decoder writes into getInputSurface. onFrameAvailable, on the SurfaceTexture's callback thread,
 * sets a flag that beginFrame waits for before latching the frame into the external texture.
 * setTimestamp then draws in two passes: first background and placed video into an offscreen
 * composite framebuffer, then that composite through the glitch filter (or a plain copy) onto the
 * default framebuffer, with text overlays on top. The setters must run before the first
 * setTimestamp, because draw reads targetSize and outputSize and sizes its buffers once.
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
import android.view.Surface;

import com.torsavia.videocore.bean.TextOverlay;
import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.GlFilter;
import com.torsavia.videocore.filter.GradientFilter;
import com.torsavia.videocore.filter.PreviewFilter;
import com.torsavia.videocore.filter.Seekable;
import com.torsavia.videocore.save.AspectMode;
import com.torsavia.videocore.save.FillModeCustomItem;
import com.torsavia.videocore.save.SavedValueHolder;

import java.util.List;

/**
 * The decoder's side of the export for one input file: decoded frames arrive on an external
 * texture through a SurfaceTexture and are drawn into the encoder's surface, the current EGL
 * context, the way the editor's preview shows them: the background (blurred video, pattern image,
 * colour or gradient of the FilterPreset, else the fill colour), the video placed in the output
 * frame (aspect mode, zoom, offsets, flips), the glitch filter over the whole, then the texts and
 * watermark. Made and used on the thread that holds the encoder's context.
 */
class DecoderSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Ten seconds without a frame counts as a stalled decoder.
     */
    private static final long FRAME_TIMEOUT_MS = 10000;

    private final BaseFilter filter;
    private final FilterPreset background;
    private final float speed;
    private final BitmapFrameRenderer overlays;
    /**
     * Lock and flag shared with the SurfaceTexture callback thread; the flag is read and written
     * only under this lock.
     */
    private final Object frameSync = new Object();
    private boolean frameAvailable;

    private final int textureId;
    private final SurfaceTexture surfaceTexture;
    private final Surface surface;
    private final PreviewFilter videoFilter = new PreviewFilter(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    private final GlFilter plainFilter = new GlFilter();
    private final FramebufferObject composite = new FramebufferObject();
    private FramebufferObject videoBuffer;
    private PatternFilter patternFilter;
    private GradientFilter gradientFilter;
    private int patternTexture = -1;
    /**
     * The composite, filter and overlays are sized once, on the first draw, from targetSize; a
     * later target size does not resize them.
     */
    private boolean sized;

    private int fillColor = Color.BLACK;
    private FrameSize targetSize;
    private FrameSize outputSize;
    private AspectMode aspectMode = AspectMode.PRESERVE_ASPECT_FIT;
    private boolean mirror;
    private boolean invert;
    private float offsetX;
    private float offsetY;
    private float zoom = 1f;
    private long timeUs;
    /**
     * stMatrix is the latched frame's texture transform, matrix is scratch space reused on each
     * draw, and identity is for full-frame drawing.
     */
    private final float[] stMatrix = new float[16];
    private final float[] matrix = new float[16];
    private final float[] identity = new float[16];

    /**
     * filter draws the glitch effects at the cut's time (output time times speed); texts are drawn
     * from their start to their end time in the cut.
     */
    DecoderSurface(BaseFilter filter, FilterPreset background, float speed, List<TextOverlay> texts) {
        this.filter = filter;
        this.background = background;
        this.speed = speed;
        // Without texts no overlay renderer is made, and every overlay step is skipped.
        overlays = texts == null || texts.isEmpty() ? null : new BitmapFrameRenderer(texts, speed);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Bound so that the parameters apply to this external texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        TextureUtils.setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        // The SurfaceTexture feeds the decoder's frames into textureId, and the Surface wrapping
        // it is what the decoder outputs to.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // Shaders are prepared now, on the thread that holds the GL context.
        videoFilter.prepare();
        plainFilter.prepare();
        Matrix.setIdentityM(identity, 0);
    }

    Surface getInputSurface() {
        return surface;
    }

    /**
     * The colour of the frame where neither the background nor the video covers it.
     */
    void setFillMode(int color) {
        fillColor = color;
    }

    void setTargetSize(FrameSize size) {
        targetSize = size;
    }

    /**
     * The decoded frame's size as shown, rotation applied.
     */
    void setOutputSize(FrameSize size) {
        outputSize = size;
    }

    void setAspectMode(AspectMode mode) {
        aspectMode = mode;
    }

    /**
     * Nothing makes a custom placement (AspectMode.CUSTOM); the video is placed by the aspect
     * mode, zoom and offsets.
     */
    void setFillItem(FillModeCustomItem item) {
    }

    void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * The video's shift in output units (-1 to 1 spans the frame); as in the preview, shifts
     * within 0.05 of the centre snap to it.
     */
    void setOffset(float x, float y) {
        // An x of 0.03 becomes 0, while -0.2 stays -0.2.
        offsetX = Math.abs(x) < 0.05f ? 0 : x;
        offsetY = Math.abs(y) < 0.05f ? 0 : y;
    }

    /**
     * The video's zoom over its fitted size; as in the preview, 0.95 to 1.05 snaps to 1.
     */
    void setOffsetZ(float zoom) {
        // 1.02 becomes 1 and 1.2 stays 1.2; exactly 0.95 or 1.05 is kept as it is.
        this.zoom = zoom > 0.95f && zoom < 1.05f ? 1f : zoom;
    }

    /**
     * Draws the frame beginFrame took, at this output time in microseconds.
     */
    void setTimestamp(long timeUs) {
        this.timeUs = timeUs;
        draw();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (frameSync) {
            // Wakes beginFrame, which may be waiting on this lock.
            frameAvailable = true;
            frameSync.notifyAll();
        }
    }

    /**
     * Waits for the frame the decoder has just released to this surface and takes it. A frame
     * that never comes fails the export with 8888.
     */
    void beginFrame() {
        synchronized (frameSync) {
            // Uses a deadline rather than a fixed wait, so an early wake-up only waits out the
            // time that is left.
            long end = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    SavedValueHolder.setSavedValue(8888);
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameSync.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Cleared under the lock before latching, so the next frame's callback must set it
            // again for the next beginFrame.
            frameAvailable = false;
        }
        // updateTexImage needs the GL context, so it runs here on the caller's thread, not in the
        // callback.
        surfaceTexture.updateTexImage();
        // The frame's own texture transform, which every video draw applies.
        surfaceTexture.getTransformMatrix(stMatrix);
    }

    private void draw() {
        int width = targetSize.getWidth();
        int height = targetSize.getHeight();
        if (!sized) {
            sized = true;
            composite.setup(width, height);
            if (filter != null) {
                filter.setSize(width, height);
            }
            if (overlays != null) {
                overlays.setSize(width, height);
            }
        }
        // Per-axis scale of the shown frame within the target, from AspectMode.computeScale;
        // entries 0 and 1 serve as the x and y factors.
        float[] scale = AspectMode.computeScale(0, outputSize.getWidth(), outputSize.getHeight(), width, height);
        // First pass: everything except the glitch filter and texts goes into the composite
        // framebuffer.
        composite.enable();
        GLES20.glViewport(0, 0, width, height);
        clear(fillColor);
        if (background != null) {
            drawBackground(scale, width, height);
        }
        // The video is drawn last in the composite, over the background.
        videoFilter.draw(textureId, videoMatrix(scale), stMatrix, 1f);

        // Second pass goes to the default framebuffer, which is the encoder's surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        clear(Color.BLACK);
        // An output time of 2,000,000 µs is 2000 ms. At speed 2 the filter seeks to 4000 ms, while
        // the overlays are given 2000 ms.
        long outputMs = timeUs / 1000;
        if (filter instanceof Seekable) {
            ((Seekable) filter).seekTo((long) (outputMs * speed));
        }
        (filter != null ? filter : plainFilter).drawTo(composite.getTextureId(), null);
        if (overlays != null) {
            overlays.setTime(outputMs);
            overlays.render();
        }
    }

    /**
     * In crop mode both factors are multiplied by the larger of 1/xs and 1/ys, so the smaller
     * factor reaches 1 and the video covers the frame. A fit of 1 by 0.5 becomes 2 by 1, and the
     * longer axis is cut.
     */
    private float[] videoMatrix(float[] fit) {
        float xs = fit[0];
        float ys = fit[1];
        if (aspectMode == AspectMode.PRESERVE_ASPECT_CROP) {
            float cover = Math.max(1f / xs, 1f / ys);
            xs *= cover;
            ys *= cover;
        }
        Matrix.setIdentityM(matrix, 0);
        // Translating before scaling on the matrix means vertices are scaled first, so offsets
        // stay in frame units whatever the zoom. A negative factor mirrors or flips the video.
        Matrix.translateM(matrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(matrix, 0, xs * zoom * (mirror ? -1 : 1), ys * zoom * (invert ? -1 : 1), 1);
        return matrix;
    }

    /**
     * Draws the preset into the composite, which is bound: type 1 a colour, type 2 a gradient,
     * type 0 the pattern image or else the video itself, blurred and scaled to cover the frame.
     */
    private void drawBackground(float[] fit, int width, int height) {
        if (background.type == 1) {
            clear(background.color);
        } else if (background.type == 2) {
            // Built on first use and reused on every frame; the preset never changes for this
            // surface, so the gradient is set only once.
            if (gradientFilter == null) {
                gradientFilter = new GradientFilter();
                gradientFilter.prepare();
                gradientFilter.setGradient(background.gradientStyle, background.color, background.secondColor);
            }
            gradientFilter.draw(0, identity);
        } else {
            if (patternFilter == null) {
                // Created on the first type 0 draw; it serves both the pattern image and the
                // blurred video.
                patternFilter = new PatternFilter(background.patternLevel);
                patternFilter.prepare();
                patternFilter.setSize(width, height);
                if (!TextUtils.isEmpty(background.title)) {
                    // title is read as the image file's path. An empty title or an undecodable
                    // file leaves patternTexture at -1, and the blurred video is used instead.
                    Bitmap pattern = BitmapFactory.decodeFile(background.title);
                    if (pattern != null) {
                        patternTexture = TextureUtils.loadTexture(pattern, -1, true);
                        // The frame's aspect ratio: 1080 by 1920 gives 0.5625.
                        patternFilter.setRatio((float) width / height);
                    }
                }
            }
            // Settled on the first draw: every frame draws either the pattern or the blurred
            // video, never both.
            if (patternTexture != -1) {
                patternFilter.draw(patternTexture, composite);
                return;
            }
            // Offscreen buffer for the fitted video, made once at the target size.
            if (videoBuffer == null) {
                videoBuffer = new FramebufferObject();
                videoBuffer.setup(width, height);
            }
            // The video is first drawn fitted into its own buffer, on the fill colour.
            videoBuffer.enable();
            clear(fillColor);
            Matrix.setIdentityM(matrix, 0);
            Matrix.scaleM(matrix, 0, fit[0], fit[1], 1);
            videoFilter.draw(textureId, matrix, stMatrix, 1f);
            // Rebound, since videoBuffer.enable switched the render target away from the
            // composite.
            composite.enable();
            // The scale that makes the fitted video cover the frame; a fit of 1 by 0.5 gives 2.
            float cover = Math.max(1f / fit[0], 1f / fit[1]);
            patternFilter.setScale(cover, cover);
            patternFilter.draw(videoBuffer.getTextureId(), composite);
        }
    }

    private static void clear(int color) {
        // Alpha is forced to 1, so a colour's own alpha is ignored.
        GLES20.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Frees this file's surface and GL objects; the glitch filter, shared by all files, stays.
     */
    void release() {
        // Must run on the thread where the GL context is current, because GL objects are deleted
        // here.
        surface.release();
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        videoFilter.release();
        plainFilter.release();
        composite.release();
        if (videoBuffer != null) {
            videoBuffer.release();
        }
        if (patternFilter != null) {
            patternFilter.release();
        }
        if (gradientFilter != null) {
            gradientFilter.release();
        }
        // -1 means no pattern texture was made, so nothing is deleted.
        if (patternTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{patternTexture}, 0);
        }
        if (overlays != null) {
            overlays.release();
        }
    }
}
