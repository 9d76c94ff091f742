/*
 * Wraps one framebuffer and its colour texture so a filter chain can render into it and pass the
 * texture on. A name of 0 means nothing is allocated, and setup and release keep the names, width
 * and height consistent.
 */
package com.torsavia.videocore.filter;

import android.opengl.GLES20;

import unnamed.GlUtils;

/**
 * An offscreen target: a framebuffer with an RGBA texture of the given size, which the next
 * filter reads through getTextureId.
 */
public class FramebufferObject {
    private int width;
    private int height;
    private int framebuffer;
    private int texture;

    /**
     * Makes the framebuffer and its texture anew in the current context.
     */
    public void setup(int width, int height) {
        // Releasing first lets setup run again on a size change without leaving the previous
        // framebuffer and texture allocated.
        release();
        int[] ids = GlUtils.createFramebuffer(width, height, false);
        this.framebuffer = ids[0];
        this.texture = ids[1];
        this.width = width;
        this.height = height;
    }

    /**
     * Makes this the target of the following draws.
     */
    public void enable() {
        // Only binds the framebuffer and leaves the viewport as it is, so the caller sets the
        // viewport to getWidth by getHeight.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    public void release() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        width = 0;
        height = 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return texture;
    }
}
