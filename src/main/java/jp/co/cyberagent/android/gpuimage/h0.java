/*
 * Draws one bitmap as a textured quad over a transparent clear, blended at a settable opacity. b
 * stores the bitmap and hands a Runnable to a that creates or refreshes texture w. e builds the
 * vertex and texture-coordinate buffers and finds the alpha uniform, and a(int,int) fills n and m.
 * h combines o, m and n into p, binds everything and draws. c frees the texture and resets w to
 * -1, so the next b creates a new one.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import unnamed.StringUtils;
import unnamed.TextureRotationUtil;
import unnamed.TextureUtils;

public class h0 extends GPUImageFilter {

    private Bitmap x;
    private boolean y;

    private FloatBuffer s;
    /**
     * Quad corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right), so
     * the 4-vertex strip in h covers the whole square from -1 to 1.
     */
    private final float r[] = {
            // X, Y
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f,  1.0f,
            1.0f,  1.0f,
    };

    private FloatBuffer t;

    /**
     * Opacity that the fragment shader multiplies into each texel's alpha; 0.8 means an opaque
     * texel shows at 80% over the transparent clear.
     */
    private float v = 0.80f;
    private int u;
    /**
     * Texture handle; -1 means none is loaded yet.
     */
    public int w = -1;

    public h0() {
        super(
                "uniform mat4 uMVPMatrix;" + "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = uMVPMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp float alpha;\n" +
                "\n" +
                "void main() {\n" +
                "\tlowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\tgl_FragColor = vec4(color.rgb, color.a * alpha);\n" +
                "}");
        Matrix.setIdentityM(o, 0);
    }

    public void b(float strength) {

    }

    public void a(float alpha) {
        this.v = alpha;
    }

    public void b(final Bitmap bitmap) {
        if (!TextureUtils.isValid(bitmap)) {
            return;
        }

        // Compares references only: if the same Bitmap is passed again once w exists, the Runnable
        // does not re-upload it.
        final boolean needsRecycle = this.x != bitmap;
        this.x = bitmap;
        final boolean needsReload = needsRecycle;
        a(new Runnable() {
            @Override
            public void run() {
                if (!TextureUtils.isValid(bitmap)) {
                    return;
                }

                if (w == -1) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    w = TextureUtils.loadTexture(bitmap, -1, false);
                } else {
                    if (needsReload) {
                        TextureUtils.loadTexture(bitmap, w, false);
                    }
                }
            }
        });
    }

    @Override
    public void c() {
        int[] textures = new int[1];
        textures[0] = w;
        GLES20.glDeleteTextures(textures.length, textures, 0);
        int ret = GLES20.glGetError();
        // glGetError reports one error per call, so this loops until it returns 0 (GL_NO_ERROR)
        // and logs each error on the way.
        while (ret != 0) {
            Log.e("OpenGlUtils", "glDeleteTextures: " + ret);
            ret = GLES20.glGetError();
        }
        w = -1;
    }

    @Override
    protected void d() {
        GLES20.glUniform1f(u, v);
    }

    @Override
    public void e() {
        super.e();

        s = StringUtils.toFloatBuffer(ByteBuffer.allocateDirect(r.length * 4));
        s.put(r).position(0);

        // init TextureBuffer according the rotation param
        float[] texCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, !y);
        t = StringUtils.toFloatBuffer(ByteBuffer.allocateDirect(texCords.length * 4));
        t.put(texCords).position(0);

        u = GLES20.glGetUniformLocation(d, "alpha");
    }

    public void h() {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, i_2, j);

        GLES20.glUseProgram(d);

        // 开启混合模式
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: with alpha 0.8 and an opaque texel, the result is 0.8 × texel +
        // 0.2 × the cleared color.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        g();

        if (!k) {
            return;
        }

        p = a(o, m, n);
        GLES20.glUniformMatrix4fv(g, 1, false, p, 0 /*offset*/);

        // Enable a handle to the triangle vertices
        s.position(0);
        GLES20.glVertexAttribPointer(e, 2,
                GLES20.GL_FLOAT, false, 0, s);
        GLES20.glEnableVertexAttribArray(e);
        t.position(0);
        GLES20.glVertexAttribPointer(h, 2,
                GLES20.GL_FLOAT, false, 0, t);
        GLES20.glEnableVertexAttribArray(h);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, w);
        // The sampler f is set to 3 to match GL_TEXTURE3 selected above; changing one without the
        // other samples the wrong unit.
        GLES20.glUniform1i(f, 3);

        d();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(e);

        GLES20.glDisableVertexAttribArray(h);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);

        // The orthographic box keeps the short side at -1..1, so the square quad stays square. At
        // 720×1280 the aspect is 0.5625, which gives y from -1.778 to 1.778, so the quad covers
        // the full width and the middle of the height.
        float aspect = width / (float) height;
        if (1f > aspect) {
            Matrix.orthoM(n, 0, -1, 1, -1/aspect, 1/aspect, 0, 5);
        } else {
            Matrix.orthoM(n, 0, -aspect/1f,
                    aspect/1f, -1, 1, 0, 5);
        }

        // 设置相机位置
        Matrix.setLookAtM(m, 0, 0.0f, 0.0f, 5.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
    }
}
