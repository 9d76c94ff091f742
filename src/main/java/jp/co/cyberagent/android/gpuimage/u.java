package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import unnamed.TextureUtils;

public abstract class u extends GPUImageTwoInputFilter
{
    /**
     * Secondary filter that is drawn offscreen; b(Bitmap), b(float[]), b(float) and a(float) all
     * forward to it.
     */
    private h0 I;
    /**
     * J holds one framebuffer name and K holds its colour texture; both are null until a(int,int)
     * runs and again after h().
     */
    private int[] J;
    private int[] K;
    /**
     * True selects the two-pass path; it starts true and only a(boolean) changes it.
     */
    private boolean x;
    /**
     * Offscreen size set by c(int,int); both stay 0 until that is called, and a(int,int) reads
     * them.
     */
    private int L;
    private int M;
    /**
     * D, E, G, F and H keep the program and locations the superclass set up in e(), so a(true) can
     * restore them after a(false).
     */
    private int D;
    /**
     * y is the plain copy program; z, B, A and C hold its position, uMVPMatrix, inputImageTexture
     * and inputTextureCoordinate locations.
     */
    private int y;
    private int E;
    private int z;
    private int G;
    private int B;
    private int F;
    private int H;
    private int A;
    private int C;

    public u(String fragmentShader)
    {
        super(fragmentShader);
        x = true;
        I = new h0();
    }

    /**
     * Deletes the texture and framebuffer and nulls the arrays, so a call with nothing allocated
     * does nothing and a repeated call does not delete twice.
     */
    private void h()
    {
        if (K != null) {
            GLES20.glDeleteTextures(K.length, K, 0);
            K = null;
        }
        if (J != null) {
            GLES20.glDeleteFramebuffers(J.length, J, 0);
            J = null;
        }
    }

    public void a(int width, int height)
    {
        super.a(width, height);
        I.q = q;
        I.a(L, M);
        // Drops any earlier framebuffer first, so repeated size changes do not pile up GL objects.
        h();
        J = new int[1];
        K = new int[1];
        GLES20.glGenFramebuffers(1, J, 0);
        GLES20.glGenTextures(1, K, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, K[0]);
        // Allocates L×M storage with no pixel data, then sets linear filtering and edge clamping.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, L, M, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, J[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, K[0], 0);
        // Unbinds both, so later drawing targets the default framebuffer until a(int, FloatBuffer,
        // FloatBuffer) binds J again.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void b(Bitmap bitmap)
    {
        I.b(bitmap);
    }

    public void c(int width, int height)
    {
        L = width;
        M = height;
    }

    protected void d()
    {
        // Recomputes the matrix on each call and loads it into g, which is uMVPMatrix of whichever
        // program a(boolean) selected.
        p = a(o, m, n);
        GLES20.glUniformMatrix4fv(g, 1, false, p, 0);
        if (!x)
        {
            return;
        } else
        {
            // Texture unit 3 (33987 is GL_TEXTURE3) matches the value 3 given to
            // inputImageTexture2Location; K must already exist from a(int,int).
            GLES20.glEnableVertexAttribArray(texCoord2Location);
            GLES20.glActiveTexture(33987);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, K[0]);
            GLES20.glUniform1i(inputImageTexture2Location, 3);
            ((Buffer) texCoordBuffer).position(0);
            GLES20.glVertexAttribPointer(texCoord2Location, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
            return;
        }
    }

    public void e()
    {
        super.e();
        // These are captured after super.e(), so they hold the superclass's new locations; calling
        // a(boolean) before e() would install zeros.
        D = d;
        E = e;
        G = g;
        F = f;
        H = h;
        I.b();
        // The copy program only samples inputImageTexture through the MVP transform; a(false)
        // switches to it.
        y = TextureUtils.createProgram("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        z = GLES20.glGetAttribLocation(y, "position");
        B = GLES20.glGetUniformLocation(y, "uMVPMatrix");
        A = GLES20.glGetUniformLocation(y, "inputImageTexture");
        C = GLES20.glGetAttribLocation(y, "inputTextureCoordinate");
    }

    public void b(float matrix[])
    {
        // Copies matrix.length values, so matrix must not be longer than I.o.
        System.arraycopy(matrix, 0, I.o, 0, matrix.length);
    }

    public void c()
    {
        super.c();
        I.a();
        // Deletes the copy program and the offscreen objects after super.c() and I.a().
        GLES20.glDeleteProgram(y);
        h();
    }

    public void b(float strength)
    {
        I.b(strength);
    }

    // Switches the inherited program and locations between the saved ones and the plain copy program.
    public void a(boolean flag)
    {
        x = flag;
        d = flag ? D : y;
        e = flag ? E : z;
        h = flag ? H : C;
        g = flag ? G : B;
        f = flag ? F : A;
    }

    public void a(float alpha)
    {
        I.a(alpha);
    }

    public void a(Rotation rotation, boolean flipHorizontal, boolean flipVertical)
    {
        super.a(rotation, flipHorizontal, flipVertical);
    }

    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer)
    {
        if (x)
        {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, J[0]);
            I.h();
        }
        // Returns to the default framebuffer with an i_2×j viewport before the main pass, also
        // when x is false.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, i_2, j);
        super.a(textureId, cubeBuffer, textureBuffer);
    }
}
