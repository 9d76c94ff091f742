/*
 * One GLES 2.0 program that draws a full-screen quad from a texture into the currently bound
 * target. The vertex shader multiplies positions by uScale and shrinks texture coordinates about
 * the centre by uCrop. The fragment shader averages a 5×5 grid of samples spaced by uStep. prepare
 * must run with a current GL context before draw, and release deletes the program in that context.
 * Size, level, scale and ratio are plain fields read at each draw.
 */
package unnamed;

import android.opengl.GLES20;

import com.torsavia.videocore.filter.FramebufferObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the background behind the video: a texture (the pattern image, or the video frame itself)
 * scaled up around the centre by scaleX/scaleY so it covers the view, blurred by the level (0
 * none, each step wider). A pattern image is cropped to the view ratio given by setRatio.
 */
class PatternFilter {
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "uniform vec2 uScale;\n"
            + "uniform vec2 uCrop;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "gl_Position = vec4(aPosition.xy * uScale, 0.0, 1.0);\n"
            + "vTextureCoord = vec2(0.5) + (aTextureCoord - vec2(0.5)) * uCrop;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform vec2 uStep;\n"
            + "void main() {\n"
            + "vec4 sum = vec4(0.0);\n"
            + "for (int x = -2; x <= 2; x++) {\n"
            + "for (int y = -2; y <= 2; y++) {\n"
            + "sum += texture2D(sTexture, vTextureCoord + vec2(float(x), float(y)) * uStep);\n"
            + "}\n"
            + "}\n"
            + "gl_FragColor = sum / 25.0;\n"
            + "}\n";
    /**
     * Interleaved x, y, u, v per vertex, in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final FloatBuffer vertices;
    private int program;
    private int level;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float ratio = 1f;
    private int width;
    private int height;

    PatternFilter(int level) {
        this.level = level;
        // 4 bytes per float, in native order as GL expects for client-side arrays; the position is
        // reset to 0 after filling.
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(QUAD).position(0);
    }

    void prepare() {
        // Requires a current GL context; program stays 0 until this runs.
        program = TextureUtils.createProgram(VERTEX, FRAGMENT);
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void setLevel(int level) {
        this.level = level;
    }

    float getScaleX() {
        return scaleX;
    }

    float getScaleY() {
        return scaleY;
    }

    void resetScale() {
        scaleX = 1f;
        scaleY = 1f;
    }

    void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** The view's width / height; a pattern image is cropped to it. */
    void setRatio(float ratio) {
        // Zero or negative ratios fall back to 1, which keeps 1f / ratio in draw finite.
        this.ratio = ratio > 0 ? ratio : 1f;
    }

    /** Back to drawing the video frame, uncropped. */
    void clearPattern() {
        ratio = 1f;
    }

    /** Draws texture into the framebuffer target, which the caller has bound. */
    void draw(int texture, FramebufferObject target) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // The stride is 16 bytes (4 floats): the position starts at float 0 of each vertex and the
        // texture coordinate at float 2.
        vertices.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        // uScale multiplies clip-space positions, so a value of 1.2 draws the quad 20% larger than
        // the target around its centre.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uScale"), scaleX, scaleY);
        // uCrop keeps the centred part of the texture: ratio 2 gives (1, 0.5), the full width and
        // the middle half of the height; ratio 0.5 gives (0.5, 1); ratio 1 samples the whole
        // texture. In the next call, a zero width or height makes that step 0, so all 25 samples
        // hit one point.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uCrop"), Math.min(1f, ratio), Math.min(1f, 1f / ratio));
        // Level n samples 5 x 5 texels spaced 2n pixels apart; level 0 samples one point.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uStep"),
                width > 0 ? 2f * level / width : 0f, height > 0 ? 2f * level / height : 0f);
        // Texture unit 0 is bound, and sTexture is pointed at it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // Four strip vertices make two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Attributes and the texture binding are undone so they do not carry into other programs'
        // draws.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    void release() {
        // A second release, or one before prepare, finds 0 and deletes nothing.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
