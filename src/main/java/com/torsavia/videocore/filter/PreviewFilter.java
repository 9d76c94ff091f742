/*
 * Draws a camera or decoder texture into the current framebuffer with its own program and
 * client-side vertex arrays, independent of GlFilter. The constructor fixes the texture target and
 * fills the vertex buffer, and prepare builds a fragment shader that matches that target. draw
 * sets all three uniforms, points the attributes into the buffer and draws one strip. Locations
 * are queried on every draw rather than cached.
 */
package com.torsavia.videocore.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.TextureUtils;

/**
 * Draws a video texture (external OES or 2D) as a quad spanning ±ratio by ±1, through a
 * model-view-projection matrix and the SurfaceTexture's transform matrix.
 */
public class PreviewFilter {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "uniform float uCRatio;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "vec4 scaledPos = aPosition;\n"
            + "scaledPos.x = scaledPos.x * uCRatio;\n"
            + "gl_Position = uMVPMatrix * scaledPos;\n"
            + "vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT = "precision mediump float;\n"
            + "varying highp vec2 vTextureCoord;\n"
            + "uniform %s sTexture;\n"
            + "void main() {\n"
            + "gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * The vertices are bottom-left, bottom-right, top-left and top-right, each as x, y, z then s,
     * t. Texture t is 0 at the bottom before uSTMatrix transforms it.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f, 0f,
            1f, -1f, 0f, 1f, 0f,
            -1f, 1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f, 1f,
    };

    private final int target;
    private final FloatBuffer vertices;
    private int program;

    public PreviewFilter(int target) {
        this.target = target;
        vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(QUAD).position(0);
    }

    public void prepare() {
        boolean external = target == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        String fragment = String.format(FRAGMENT, external ? "samplerExternalOES" : "sampler2D");
        if (external) {
            // GLSL needs the #extension line before any other code, so it is prepended here
            // instead of being part of FRAGMENT.
            fragment = "#extension GL_OES_EGL_image_external : require\n" + fragment;
        }
        program = TextureUtils.createProgram(VERTEX, fragment);
    }

    public void setSize(int width, int height) {
        // The quad is sized by ratio and the matrices, not by the viewport.
    }

    public void draw(int texture, float[] mvpMatrix, float[] stMatrix, float ratio) {
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        // uCRatio stretches only x, and it does so before the MVP matrix is applied. With a ratio
        // of 16/9 the quad spans about -1.78 to 1.78 in x and -1 to 1 in y.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uCRatio"), ratio);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        vertices.position(0);
        // The pointer is client memory, so no GL_ARRAY_BUFFER may be bound at this point. A bound
        // buffer would make GL read the pointer as a byte offset into that buffer.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(position);
        // Position 3 skips the x, y and z of the first vertex. With the 20-byte stride, each
        // vertex's s and t are then read from there.
        vertices.position(3);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 20, vertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(target, 0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
