/*
 * Draws a texture with one shader program over a quad supplied on each call, folding the rotation,
 * the flips and a model matrix into uMVPMatrix. b() must run on the GL thread first: it compiles
 * the program, caches the standard locations and sets k, and until then a draw only runs queued
 * tasks. Uniform setters queue Runnables that g() drains after glUseProgram at the start of each
 * draw, so they reach this program whichever thread called them.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import unnamed.TextureUtils;

/**
 * The base filter: one shader program drawn over a quad. Vertices go through uMVPMatrix, made of
 * the model matrix o (set by a(float[])), the view matrix m (the rotation and flips) and the
 * projection n. GL work queued with a(Runnable) runs at the start of the next draw.
 */
public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "uniform mat4 uMVPMatrix;attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n"
            + "    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n \n"
            + "uniform sampler2D inputImageTexture;\n \nvoid main()\n{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /**
     * Holds tasks waiting for the next draw. Every access is synchronized on this list, because
     * tasks are queued from any thread and run on the GL thread.
     */
    private final LinkedList<Runnable> a = new LinkedList<Runnable>();
    private final String b;
    private final String c;
    private boolean A;
    private boolean B;
    protected int d;
    protected int e;
    protected int f;
    protected int g;
    protected int h;
    /**
     * The last output size given to a(int,int), reused when the rotation or flips change. Both
     * values are 0 before the first call.
     */
    protected int i_2;
    protected int j;
    protected boolean k;
    protected Bitmap l;
    protected float[] m = new float[16];
    protected float[] n = new float[16];
    protected float[] o = new float[16];
    /**
     * The MVP matrix of the latest draw, recomputed every frame.
     */
    protected float[] p = new float[16];
    protected Rotation q = Rotation.NORMAL;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        b = vertexShader;
        c = fragmentShader;
        Matrix.setIdentityM(m, 0);
        Matrix.setIdentityM(n, 0);
        Matrix.setIdentityM(o, 0);
    }

    // init
    public void b() {
        e();
        k = true;
        f();
    }

    // onInit: builds the program and looks up the locations every filter has
    public void e() {
        d = TextureUtils.createProgram(b, c);
        e = GLES20.glGetAttribLocation(d, "position");
        f = GLES20.glGetUniformLocation(d, "inputImageTexture");
        g = GLES20.glGetUniformLocation(d, "uMVPMatrix");
        h = GLES20.glGetAttribLocation(d, "inputTextureCoordinate");
    }

    // onInitialized
    public void f() {
    }

    // destroy
    public void a() {
        k = false;
        GLES20.glDeleteProgram(d);
        c();
    }

    // onDestroy
    public void c() {
    }

    // onOutputSizeChanged: the view matrix turns the quad by the rotation and mirrors it by the flips
    public void a(int width, int height) {
        i_2 = width;
        j = height;
        Matrix.setIdentityM(m, 0);
        // rotateM takes degrees, so the negated q.asInt() is used as an angle about z. scaleM then
        // mirrors x when A is set and y when B is set.
        Matrix.rotateM(m, 0, -q.asInt(), 0, 0, 1);
        Matrix.scaleM(m, 0, A ? -1 : 1, B ? -1 : 1, 1);
    }

    /**
     * Takes effect through a(int,int), which runs again only when something changed; it does GL
     * work in subclasses, so call it on the GL thread.
     */
    public void a(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        if (q != rotation || A != flipHorizontal || B != flipVertical) {
            q = rotation;
            A = flipHorizontal;
            B = flipVertical;
            a(i_2, j);
        }
    }

    // model matrix
    public void a(float[] matrix) {
        // Copies 16 floats, so a shorter array throws, and the caller may reuse its own array
        // afterwards.
        System.arraycopy(matrix, 0, o, 0, 16);
    }

    public void setImage(Bitmap bitmap) {
        l = bitmap;
    }

    // model, then view, then projection: MVP = n * o * m
    protected float[] a(float[] model, float[] view, float[] projection) {
        float[] temp = new float[16];
        float[] result = new float[16];
        // multiplyMM computes lhs times rhs, so the result is n * o * m, and a vertex is
        // transformed by m first, then o, then n. n starts as identity and nothing in this class
        // changes it.
        Matrix.multiplyMM(temp, 0, model, 0, view, 0);
        Matrix.multiplyMM(result, 0, projection, 0, temp, 0);
        return result;
    }

    // onDraw
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(d);
        // Queued tasks run after glUseProgram, so their glUniform calls land in this program. They
        // run even when k is false.
        g();
        if (!k) {
            return;
        }
        p = a(o, m, n);
        GLES20.glUniformMatrix4fv(g, 1, false, p, 0);
        cubeBuffer.position(0);
        // Two floats per vertex with stride 0, so both buffers hold four tightly packed x, y pairs
        // in strip order.
        GLES20.glVertexAttribPointer(e, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(e);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(h, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(h);
        // A textureId of -1 skips binding and leaves whatever texture is bound on the active unit.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(f, 0);
        }
        d();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(e);
        GLES20.glDisableVertexAttribArray(h);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    // onDrawArraysPre: per-draw uniforms, with the program current
    protected void d() {
    }

    // runPendingOnDrawTasks
    protected void g() {
        synchronized (a) {
            while (!a.isEmpty()) {
                // A task that queues another task sees it run in the same pass, because the lock
                // is reentrant and the loop repeats until the list is empty.
                a.removeFirst().run();
            }
        }
    }

    // runOnDraw
    protected void a(Runnable runnable) {
        synchronized (a) {
            a.addLast(runnable);
        }
    }

    public void b(final int location, final int value) {
        // Deferred so the uniform is set while this program is current. The location and value are
        // captured at the time of the call.
        a(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    public void a(final int location, final float value) {
        a(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }
}
