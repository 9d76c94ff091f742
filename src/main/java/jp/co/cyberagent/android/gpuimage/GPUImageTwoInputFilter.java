/*
 * Base for filters whose shader also samples a second image, through a second texture coordinate
 * attribute and a sampler on texture unit 3. b(Bitmap) keeps the bitmap and queues its upload. e()
 * looks up the extra locations and re-queues that upload, d() binds the texture and coordinates,
 * and c() releases the id. a(int, boolean) can instead point the filter at an existing texture.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.TextureRotationUtil;
import unnamed.TextureUtils;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    public int textureId = -1;
    public int texCoord2Location;
    public int inputImageTexture2Location;
    protected FloatBuffer texCoordBuffer;
    protected Bitmap bitmap;
    private boolean ownsTexture;

    public GPUImageTwoInputFilter(final String fragmentShaderSource) {
        super("attribute vec4 position;\n"
                + "uniform mat4 uMVPMatrix;\n" + "attribute vec4 inputTextureCoordinate;\n"
                + "attribute vec4 inputTextureCoordinate2;\n"
                + " \n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 textureCoordinate2;\n"
                + " \n"
                + "void main()\n" + "{\n"
                + "    gl_Position = uMVPMatrix * position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
                + "}", fragmentShaderSource);
        // Builds texCoordBuffer for an unrotated, unflipped second image, so d() has coordinates
        // even if a(Rotation, ...) is never called again.
        a(Rotation.NORMAL, false, false);
    }

    @Override
    public void a(Rotation rotation,
                            boolean flipHorizontal, boolean flipVertical) {
        if (this.q != rotation) {
            this.q = rotation;
            a(i_2, j);
        }
        float[] textureCords = TextureRotationUtil.getRotation(this.q, flipHorizontal, flipVertical);
        // 32 bytes hold the 8 floats of four x,y coordinates; flip then sets the limit to 8 and
        // the position back to 0.
        FloatBuffer floatBuffer = ByteBuffer.allocateDirect(32)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        floatBuffer.put(textureCords);
        floatBuffer.flip();
        texCoordBuffer = floatBuffer;
    }

    public void b(final Bitmap bitmap) {
        if (!TextureUtils.isUsable(bitmap))
            return;
        this.bitmap = bitmap;
        a(new Runnable() {
            @Override
            public void run() {
                if (!TextureUtils.isUsable(bitmap))
                    return;
                // Uploads only when no texture id is set. A bitmap given after an upload, or after
                // a(int, boolean), is stored but not uploaded until c() resets textureId and b
                // runs again.
                if (textureId == -1) {
                    // Unit 3 is made active first, so the upload binds on the same unit that d()
                    // samples from.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = TextureUtils.loadTexture(bitmap, -1, false);
                }
            }
        });
    }

    @Override
    public void c() {
        // The texture is deleted only when ownsTexture is false. In both cases the id is reset, so
        // a later b(Bitmap) uploads again.
        if (!ownsTexture)
            GLES20.glDeleteTextures(1, new int[]{
                    textureId
            }, 0);
        textureId = -1;
    }

    @Override
    protected void d() {
        super.d();
        GLES20.glEnableVertexAttribArray(texCoord2Location);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // glUniform1i takes the unit index 3, matching the glActiveTexture call above, not the
        // texture id.
        GLES20.glUniform1i(inputImageTexture2Location, 3);
        // Rewound on each draw, because GL reads the coordinates from the buffer's current
        // position.
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false,
                0, texCoordBuffer);
    }

    @Override
    public void e() {
        super.e();
        texCoord2Location = GLES20.glGetAttribLocation(d,
                "inputTextureCoordinate2");
        inputImageTexture2Location = GLES20.glGetUniformLocation(d,
                "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(texCoord2Location);
        // Each time e() runs, the upload of a stored usable bitmap is queued again.
        if (TextureUtils.isUsable(bitmap))
            b(bitmap);
    }

    /**
     * Uses the given texture id instead of uploading one. This makes GL calls, so it must run on
     * the GL thread. b(Bitmap) does not replace the texture while this id is set.
     */
    public void a(int textureId, boolean own) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        this.textureId = textureId;
        ownsTexture = own;
    }
}
