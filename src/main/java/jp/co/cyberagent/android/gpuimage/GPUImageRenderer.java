/*
 * Renders one GL texture, filled from a bitmap or from camera preview frames, through a swappable
 * GPUImageFilter onto a GLSurfaceView. setFilter, setImage, deleteImage and onPreviewFrame do not
 * touch GL directly: they wrap that work in Runnables on the runOnDraw queue. onDrawFrame drains
 * that queue on the GL thread, then passes textureId and the two vertex buffers to filter.a.
 * adjustImageScaling rebuilds those buffers from the output size, image size, scale type and
 * flips. It runs on surface changes, new images, preview width changes and setRotationAndFlip.
 */
package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.StringUtils;
import unnamed.TextureRotationUtil;
import unnamed.TextureUtils;

@TargetApi(11)
public class GPUImageRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {
    /**
     * Corners of the full clip-space square as x,y pairs: bottom-left, bottom-right, top-left,
     * top-right. adjustImageScaling always copies it unchanged into glCubeBuffer, so cropping is
     * done only through texture coordinates.
     */
    static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * onSurfaceChanged calls notifyAll on this after each resize, waking any thread that waits for
     * the new output size.
     */
    public final Object lock = new Object();
    private GPUImageFilter filter;
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private int addedPadding;
    /**
     * runOnDraw and onDrawFrame both lock on this queue itself, and its tasks run on the GL thread
     * in the order they were added.
     */
    private final Queue<Runnable> runOnDraw;
    private final FloatBuffer glCubeBuffer;
    private final FloatBuffer glTextureBuffer;
    /**
     * Holds one RGBA int per preview pixel; it is allocated from the first frame's preview size
     * and keeps that size afterwards.
     */
    private IntBuffer outputBuffer;
    private int textureId = -1;
    private SurfaceTexture surfaceTexture = null;
    private GPUImageView2.ScaleType scaleType = GPUImageView2.ScaleType.CENTER_INSIDE;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int backgroundColor;
    private Bitmap imageBitmap;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        runOnDraw = new LinkedList<Runnable>();
        // Direct buffers at 4 bytes per float, since GL reads vertex data from native memory;
        // glTextureBuffer is first filled by the setRotationAndFlip call below.
        glCubeBuffer = StringUtils.toFloatBuffer(ByteBuffer.allocateDirect(CUBE.length * 4));
        glCubeBuffer.put(CUBE).position(0);
        glTextureBuffer = StringUtils.toFloatBuffer(ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4));
        Rotation rotation = Rotation.NORMAL;
        setRotationAndFlip(false, false);
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 arg0) {
        // The channels of the packed ARGB colour are scaled to 0..1; for example, 0xFF336699 gives
        // red 51/255 = 0.2 and alpha 1.0.
        GLES20.glClearColor(Color.red(backgroundColor) / 255.0f, Color.green(backgroundColor) / 255.0f,
                Color.blue(backgroundColor) / 255.0f, Color.alpha(backgroundColor) / 255.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued uploads and filter swaps run after the clear, so filter.a already sees the
        // textureId and filter they set.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty())
                runOnDraw.poll().run();
        }
        filter.a(textureId, glCubeBuffer, glTextureBuffer);
        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        if (outputBuffer == null)
            outputBuffer = IntBuffer.allocate(previewSize.width * previewSize.height);
        // Work is queued only when nothing is pending, so frames that arrive while an earlier task
        // waits are skipped rather than piling up. Conversion and upload both run later on the GL
        // thread.
        if (runOnDraw.isEmpty()) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GPUImageNativeLibrary.YUVtoRBGA(data, previewSize.width, previewSize.height, outputBuffer.array());
                    IntBuffer buf = outputBuffer;
                    Camera.Size size = previewSize;
                    int old = textureId;
                    int[] textures = new int[1];
                    // Create the texture on the first frame, afterwards only update its contents
                    if (old == -1) {
                        GLES20.glGenTextures(1, textures, 0);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.
                                GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.
                                GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.
                                GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.
                                        GL_RGBA, size.width, size.height,
                                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                    } else {
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, old);
                        // glTexSubImage2D rewrites in place the storage allocated on the first
                        // frame, so the size passed must fit within it.
                        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0,
                                size.width, size.height, GLES20.
                                        GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                        textures[0] = old;
                    }
                    textureId = textures[0];
                    camera.addCallbackBuffer(data);
                    // Only a width change triggers a rescale, which then takes both new
                    // dimensions.
                    if (imageWidth != previewSize.width) {
                        imageWidth = previewSize.width;
                        imageHeight = previewSize.height;
                        adjustImageScaling();
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.d);
        filter.a(width, height);
        adjustImageScaling();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(Color.red(backgroundColor) / 255.0f, Color.green(backgroundColor) / 255.0f,
                Color.blue(backgroundColor) / 255.0f, Color.alpha(backgroundColor) / 255.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.b();
    }

    /**
     * Scales the image by the larger output/image ratio so that it covers the output, then
     * measures the overshoot per axis. Example: output 1080x1920 and image 1000x1000 give ratios
     * 1.08 and 1.92, so the scaled size is 1920x1920, ratioWidth is 1920/1080 = 1.7778 and
     * ratioHeight is 1.0.
     */
    private void adjustImageScaling() {
        float outputWidth = this.outputWidth;
        float outputHeight = this.outputHeight;
        float ratio1 = outputWidth / imageWidth;
        float ratio2 = outputHeight / imageHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(imageWidth * ratioMax);
        int imageHeightNew = Math.round(imageHeight * ratioMax);
        float ratioWidth = imageWidthNew / outputWidth;
        float ratioHeight = imageHeightNew / outputHeight;
        float[] cube = CUBE;
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // Only CENTER_CROP changes the coordinates. With the example above, distHorizontal = (1 -
        // 0.5625)/2 = 0.21875 and distVertical = 0, so the middle 56.25% of the width is sampled.
        // Other scale types keep the full quad and the plain rotated coordinates.
        if (scaleType == GPUImageView2.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / ratioWidth) / 2;
            float distVertical = (1 - 1 / ratioHeight) / 2;
            textureCords = new float[]{
                    flipCoordinate(textureCords[0], distHorizontal), flipCoordinate(textureCords[1], distVertical),
                    flipCoordinate(textureCords[2], distHorizontal), flipCoordinate(textureCords[3], distVertical),
                    flipCoordinate(textureCords[4], distHorizontal), flipCoordinate(textureCords[5], distVertical),
                    flipCoordinate(textureCords[6], distHorizontal), flipCoordinate(textureCords[7], distVertical),
            };
        }
        // clear resets position and limit so that put writes from index 0, and position(0) leaves
        // each buffer ready to be read from its start.
        glCubeBuffer.clear();
        glCubeBuffer.put(cube).position(0);
        glTextureBuffer.clear();
        glTextureBuffer.put(textureCords).position(0);
    }

    // Moves a texture coordinate inwards by dist from the edge it lies on
    protected float flipCoordinate(float co, float dist) {
        // Any nonzero input maps to 1 - dist, so inputs are expected to be exactly 0 or 1. With
        // dist 0.21875, 0 becomes 0.21875 and 1 becomes 0.78125.
        return co != 0 ? 1 - dist : dist;
    }

    /**
     * deleteImage only queues the texture delete for a later onDrawFrame, while filter.a() runs at
     * once on the caller's thread.
     */
    public void destroy() {
        deleteImage();
        if (filter != null)
            filter.a();
    }

    /**
     * The swap runs on the GL thread at the next frame. The old filter gets a() only if it is a
     * different object. The new filter always gets b(), the last bitmap given to setImage, its
     * program d made current and the current output size.
     */
    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = GPUImageRenderer.this.filter;
                GPUImageRenderer.this.filter = filter;
                if (oldFilter != null && filter != oldFilter)
                    oldFilter.a();
                GPUImageRenderer.this.filter.b();
                GPUImageRenderer.this.filter.setImage(imageBitmap);
                GLES20.glUseProgram(GPUImageRenderer.this.filter.d);
                GPUImageRenderer.this.filter.a(outputWidth, outputHeight);
            }
        });
    }

    /**
     * Setting textureId back to -1 makes the next preview frame generate a new texture and the
     * next setImage pass -1 to loadTexture.
     */
    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
        });
    }

    /**
     * imageBitmap is stored at once, so a later setFilter can hand it to the new filter, while the
     * upload itself waits in the queue.
     */
    public void setImage(final Bitmap image, final boolean recycle) {
        if (image == null)
            return;
        imageBitmap = image;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap resizedBitmap = null;
                if (!androidx.core.app.c.a(image))
                    return;
                // Odd widths are trimmed by one column
                if (image.getWidth() % 2 == 1) {
                    // The copy is one column narrower and the original is drawn at 0,0, so its
                    // last column falls outside. For example, 1081x720 becomes 1080x720, and
                    // imageWidth ends up as 1080.
                    resizedBitmap = Bitmap.createBitmap(image.getWidth() - 1, image.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas can = new Canvas(resizedBitmap);
                    can.drawARGB(0x00, 0x00, 0x00, 0x00);
                    can.drawBitmap(image, 0, 0, null);
                    addedPadding = -1;
                } else
                    addedPadding = 0;
                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                textureId = TextureUtils.loadTexture(resizedBitmap != null ? resizedBitmap : image, textureId, recycle);
                if (resizedBitmap != null) {
                    imageWidth = resizedBitmap.getWidth();
                    imageHeight = resizedBitmap.getHeight();
                    resizedBitmap.recycle();
                }
                adjustImageScaling();
            }
        });
    }

    /**
     * The new value is only stored; it takes effect at the next adjustImageScaling, which
     * setImage, setRotationAndFlip, onSurfaceChanged or a preview width change triggers.
     */
    public void setScaleType(GPUImageView2.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Rotation is always reset to NORMAL, and the vertex buffers are rebuilt at once on the
     * calling thread rather than through the queue.
     */
    public void setRotationAndFlip(final boolean horizontalFlip,
                                   final boolean verticalFlip) {
        this.flipHorizontal = horizontalFlip;
        this.flipVertical = verticalFlip;
        this.rotation = Rotation.NORMAL;
        adjustImageScaling();
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
