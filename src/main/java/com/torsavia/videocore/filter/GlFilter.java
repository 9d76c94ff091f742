/*
 * Renders one texture through a shader pair onto a full-screen quad and forms the base of the
 * filter chain. prepare must run on the GL thread before any draw: it releases earlier GL objects,
 * compiles the program and uploads the vertices into a buffer. draw then uses the program, and
 * drawQuad sets up the attributes, calls onPreDraw for subclass uniforms and draws one four-vertex
 * strip. Locations are looked up lazily and cached for the current program.
 */
package com.torsavia.videocore.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import unnamed.TextureUtils;

/**
 * A GLES 2.0 program that draws a texture over the whole target: a triangle strip of four
 * vertices, each three position floats and two texture floats (20 bytes). Subclasses give their
 * own shaders and set their uniforms in onPreDraw. GL calls belong on the thread that owns the
 * context.
 */
public class GlFilter implements BaseFilter {
    public static final String DEFAULT_VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n";
    public static final String DEFAULT_FRAGMENT_SHADER = "precision mediump float;\nvarying highp vec2 vTextureCoord;\nuniform lowp sampler2D sTexture;\nvoid main() {\ngl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private static final String MATRIX_VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = uMVPMatrix * aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n";

    /** Top-left, top-right, bottom-left, bottom-right; texture y runs up like the clip space. */
    private static final float[] VERTICES = {
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f
    };

    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    private int vertexBuffer;
    /**
     * Caches getHandle results by name, including -1 for names the program lacks. The entries are
     * valid only for the current program.
     */
    private final HashMap<String, Integer> handles = new HashMap<>();

    public GlFilter() {
        this(DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    /**
     * With hasMatrix the vertices go through the uMVPMatrix given to draw(int, float[]).
     */
    public GlFilter(boolean hasMatrix) {
        this(hasMatrix ? MATRIX_VERTEX_SHADER : DEFAULT_VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Builds the program and the vertex buffer in the current context, dropping earlier ones.
     */
    @Override
    public void prepare() {
        // release is virtual, so subclasses drop their own GL objects here as well. Calling
        // prepare again after a context loss therefore leaves no old names behind.
        release();
        program = TextureUtils.createProgram(vertexShader, fragmentShader);
        if (program == 0) {
            throw new IllegalStateException("Could not create the program of " + getClass().getSimpleName());
        }
        // Twenty floats of four bytes each make an 80-byte direct buffer in native byte order,
        // which is the form glBufferData reads.
        FloatBuffer data = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        data.put(VERTICES).position(0);
        int[] buffers = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        vertexBuffer = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, VERTICES.length * 4, data, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves GL_ARRAY_BUFFER at 0, so code that passes client-side arrays, such as
        // PreviewFilter, is not read as offsets into this buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * The plain filter does not depend on the target size; filters that do override this.
     */
    @Override
    public void setSize(int width, int height) {
    }

    /**
     * Draws the texture into the target, or into the framebuffer bound now when it is null.
     */
    @Override
    public void drawTo(int texName, FramebufferObject target) {
        if (target != null) {
            target.enable();
        }
        draw(texName, null);
    }

    /**
     * Draws the texture, through the matrix when the vertex shader has a uMVPMatrix.
     */
    public void draw(int texName, float[] matrix) {
        useProgram();
        // With the default vertex shader the uMVPMatrix lookup yields -1 and the matrix is
        // ignored. That -1 is cached, so after the first draw the check costs only a map lookup.
        if (matrix != null && getHandle("uMVPMatrix") >= 0) {
            GLES20.glUniformMatrix4fv(getHandle("uMVPMatrix"), 1, false, matrix, 0);
        }
        drawQuad(GLES20.GL_TEXTURE_2D, texName);
    }

    /**
     * Binds the vertices and the texture to sampler sTexture on unit 0, lets onPreDraw set the
     * filter's uniforms, draws and unbinds. The program must be in use.
     */
    protected final void drawQuad(int textureTarget, int texName) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glEnableVertexAttribArray(getHandle("aPosition"));
        // The stride is 20 bytes per vertex: position is the first three floats at byte 0, and the
        // texture coordinate is the next two floats at byte 12.
        GLES20.glVertexAttribPointer(getHandle("aPosition"), 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glEnableVertexAttribArray(getHandle("aTextureCoord"));
        GLES20.glVertexAttribPointer(getHandle("aTextureCoord"), 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texName);
        GLES20.glUniform1i(getHandle("sTexture"), 0);
        // Runs after sTexture is set on unit 0, so a subclass can bind more textures on other
        // units, as BitmapFilter does on unit 1.
        onPreDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getHandle("aPosition"));
        GLES20.glDisableVertexAttribArray(getHandle("aTextureCoord"));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Unit 0 is made active again before unbinding, so only the input texture is unbound.
        // Textures a subclass bound on other units stay bound.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /**
     * Called with the program in use and the input texture bound, right before drawing.
     */
    protected void onPreDraw() {
    }

    @Override
    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        if (vertexBuffer != 0) {
            GLES20.glDeleteBuffers(1, new int[]{vertexBuffer}, 0);
            vertexBuffer = 0;
        }
        // The cached locations belong to the deleted program, so the cache must be emptied before
        // a new program is built.
        handles.clear();
    }

    protected final void useProgram() {
        GLES20.glUseProgram(program);
    }

    protected final int getVertexBufferName() {
        return vertexBuffer;
    }

    /**
     * The location of an attribute or, failing that, a uniform; -1 when the program has neither.
     */
    protected final int getHandle(String name) {
        Integer cached = handles.get(name);
        if (cached != null) {
            return cached;
        }
        // An attribute wins over a uniform of the same name. A name the program lacks caches -1,
        // and GL ignores glUniform calls on location -1.
        int location = GLES20.glGetAttribLocation(program, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(program, name);
        }
        handles.put(name, location);
        return location;
    }

    /**
     * The location of a uniform of the program, -1 when it has none of that name.
     */
    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }
}
