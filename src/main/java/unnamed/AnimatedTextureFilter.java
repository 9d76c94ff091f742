/*
 * Draws one bitmap frame, taken from a resource list, as a small textured quad blended over the
 * current framebuffer, and picks which frame to show from a playback time. The first setSize call
 * decodes and uploads every frame and builds a single transform from the first frame that loads.
 * seekTo turns a time into frameIndex, and drawTo or drawCurrentFrame draws that frame with the
 * stored transform. release deletes the textures. Until setSize has run, textureIds is null, so
 * seeking and drawing do nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.GlFilter;
import com.torsavia.videocore.filter.Seekable;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AnimatedTextureFilter extends GlFilter implements Seekable {
    private static final int[] FRAME_RESOURCES = {
            R.drawable.a2w
    };

    /**
     * -1 marks a frame that failed to load or was deleted; draw skips such frames.
     */
    private int[] textureIds;
    /**
     * Built once from the first loaded frame. It flips the quad, then scales and translates it
     * into a corner of clip space, and every frame reuses it.
     */
    private float[] transformMatrix = new float[16];
    private int frameIndex;
    private int viewWidth, viewHeight;
    private int frameDurationMs;

    public AnimatedTextureFilter() {
        super("uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\nvec4 scaledPos = aPosition;\ngl_Position = uMVPMatrix * scaledPos;\nvTextureCoord = aTextureCoord.xy;\n}\n",
                "precision mediump float;\nvarying highp vec2 vTextureCoord;\nuniform lowp sampler2D sTexture;\nvoid main() {\ngl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n");
        // Frame length in milliseconds, read from an integer resource. It must be positive because
        // seekTo divides by it.
        frameDurationMs = CollageMakerApplication.getInstance().getResources().getInteger(R.integer.y);
        Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Textures and the matrix are built only on the first call. Later resizes store the new
        // view size but keep the matrix built for the first size.
        if (textureIds == null) {
            textureIds = new int[FRAME_RESOURCES.length];
            boolean matrixSet = false;
            for (int i = 0; i < FRAME_RESOURCES.length; i++) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeResource(
                            CollageMakerApplication.getContext().getResources(),
                            FRAME_RESOURCES[i]);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }
                if (bitmap == null || bitmap.isRecycled()) {
                    textureIds[i] = -1;
                } else {
                    textureIds[i] = TextureUtils.loadTexture(bitmap, -1, false);
                    // The pixels now live in the GL texture, so the bitmap's own memory is freed
                    // at once.
                    bitmap.recycle();
                    // the first loaded frame sizes the overlay in the corner
                    if (!matrixSet && textureIds[i] != -1) {
                        matrixSet = true;
                        int originWidth = bitmap.getWidth();
                        int originHeight = bitmap.getHeight();

                        TextureUtils.flipMatrix(transformMatrix, false, true);

                        // The overlay's pixel size is measured against a 720-pixel short side. For
                        // a 1080x1920 view, scale is 1080/720 = 1.5, and a 200x100 frame gives
                        // xRatio = 200/1080*1.5 ≈ 0.278 and yRatio = 100/1920*1.5 ≈ 0.078.
                        float scale = Math.min(viewWidth, viewHeight) / 720f;
                        float xRatio = originWidth / (float)viewWidth * scale;
                        float yRatio = originHeight / (float)viewHeight * scale;
                        // Translating by 1 - ratio before scaling pushes the shrunken quad against
                        // the positive edge of each axis, so it sits in a corner rather than the
                        // centre.
                        Matrix.translateM(transformMatrix, 0, 1f - xRatio, 1f - yRatio, 1f);
                        Matrix.scaleM(transformMatrix, 0, xRatio, yRatio, 1);
                    }
                }
            }
        }
    }

    public void drawCurrentFrame() {
        if (textureIds != null) {
            // frameIndex stays in range because seekTo takes it modulo the array length. Frames
            // marked -1 are skipped inside draw.
            draw(textureIds[frameIndex], transformMatrix);
        }
    }

    @Override
    public void release() {
        super.release();
        if (textureIds != null) {
            for (int i = 0; i < textureIds.length; i++) {
                if (textureIds[i] == -1) {
                    continue;
                }
                int[] ids = {
                        textureIds[i]
                };
                GLES20.glDeleteTextures(ids.length, ids, 0);
                // Marking the slot -1 means a second release call, or a later draw, skips the
                // deleted name.
                textureIds[i] = -1;
            }
        }
    }

    @Override
    public void drawTo(int texName, FramebufferObject target) {
        // texName and target are ignored. Only the overlay is drawn, into whatever framebuffer is
        // currently bound.
        drawCurrentFrame();
    }

    @Override
    public void draw(int texture, float[] transform) {
        if (texture == -1) {
            return;
        }
        useProgram();
        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE and ONE_MINUS_SRC_ALPHA blending suits premultiplied alpha, the form Android bitmaps
        // use.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUniformMatrix4fv(getHandle("uMVPMatrix"), 1, false, transform, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, getVertexBufferName());
        GLES20.glEnableVertexAttribArray(getHandle("aPosition"));
        // Each vertex takes 20 bytes, 5 floats: 3 position floats at offset 0, then 2 texture
        // coordinates at offset 12.
        GLES20.glVertexAttribPointer(
                getHandle("aPosition"), 3,
                GLES20.GL_FLOAT, false,
                20, 0);
        GLES20.glEnableVertexAttribArray(getHandle("aTextureCoord"));
        GLES20.glVertexAttribPointer(
                getHandle("aTextureCoord"), 2,
                GLES20.GL_FLOAT, false,
                20,
                12);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(getHandle("sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes, buffer, texture and blending are all reset so that filters drawn afterwards
        // do not inherit this state.
        GLES20.glDisableVertexAttribArray(getHandle("aPosition"));
        GLES20.glDisableVertexAttribArray(getHandle("aTextureCoord"));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void seekTo(long timeMillis) {
        if (textureIds != null) {
            // For example, with 100 ms frames, time 1250 gives frame 12, then 12 modulo the number
            // of frames.
            frameIndex = (int) (timeMillis / frameDurationMs) % textureIds.length;
        }
    }
}
