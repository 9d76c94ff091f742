/*
 * Composites a full-frame bitmap, such as rendered text, onto the current framebuffer. Call init
 * before setBitmap, because prepare calls release, which deletes the texture and clears hasBitmap.
 */
package com.torsavia.videocore.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import unnamed.TextureUtils;

/**
 * Draws a bitmap the size of the frame over what the bound framebuffer holds, blended by the
 * bitmap's alpha. The bitmap's first row is its top, so the texture is read upside down.
 */
public class OverlayFilter extends GlFilter {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);\n}\n";

    private int texture = -1;
    private boolean hasBitmap;

    public OverlayFilter() {
        super(VERTEX_SHADER, DEFAULT_FRAGMENT_SHADER);
    }

    public void init() {
        prepare();
    }

    /**
     * Uploads the bitmap, which is recycled then; later bitmaps must have the same size.
     */
    public void setBitmap(Bitmap bitmap) {
        // Passing the current name reuses the existing texture. On the first call it is -1, so a
        // new texture is made.
        texture = TextureUtils.loadTexture(bitmap, texture, true);
        hasBitmap = texture != -1;
    }

    public void clearBitmap() {
        // Keeps the texture, so the next setBitmap reuses its name.
        hasBitmap = false;
    }

    public void draw() {
        if (!hasBitmap) {
            return;
        }
        // The result is the source plus the destination times one minus the source alpha. For
        // example, a pixel with alpha 0.25 keeps 75% of the video under it.
        GLES20.glEnable(GLES20.GL_BLEND);
        // The bitmap's colours are premultiplied by its alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        draw(texture, null);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void release() {
        super.release();
        if (texture != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            texture = -1;
        }
        hasBitmap = false;
    }
}
