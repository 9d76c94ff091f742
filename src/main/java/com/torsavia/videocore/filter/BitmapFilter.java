/*
 * Extends GlFilter with a second texture drawn from a bitmap that the subclass supplies. prepare
 * rebuilds the program and, through the overridden release, deletes any earlier bitmap texture. It
 * then either uploads at once or leaves the upload pending. onPreDraw performs a pending upload
 * and binds the texture on every draw.
 */
package com.torsavia.videocore.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import unnamed.TextureUtils;

/**
 * A filter that also reads a picture: the bitmap from getBitmap goes to sampler sTexture2 on
 * texture unit 1. With loadWhenPrepared it is uploaded by prepare, otherwise at the first draw.
 */
public abstract class BitmapFilter extends GlFilter {
    private final boolean loadWhenPrepared;
    private int bitmapTexture = -1;
    private boolean loaded;

    public BitmapFilter(String fragmentShader, boolean loadWhenPrepared) {
        super(DEFAULT_VERTEX_SHADER, fragmentShader);
        this.loadWhenPrepared = loadWhenPrepared;
    }

    /**
     * The picture to read, or null when there is none; it is recycled once uploaded.
     */
    protected abstract Bitmap getBitmap();

    @Override
    public void prepare() {
        super.prepare();
        loaded = false;
        if (loadWhenPrepared) {
            loadBitmap();
        }
    }

    private void loadBitmap() {
        // Set before fetching, so a null bitmap is asked for only once per prepare rather than on
        // every frame.
        loaded = true;
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // Passing -1 asks for a new texture name each time. getBitmap runs again after every
            // prepare and each bitmap is recycled after upload, so it has to return a fresh bitmap
            // on every call.
            bitmapTexture = TextureUtils.loadTexture(bitmap, -1, true);
        }
    }

    @Override
    public void onPreDraw() {
        if (!loaded) {
            loadBitmap();
        }
        if (bitmapTexture != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTexture);
            GLES20.glUniform1i(getHandle("sTexture2"), 1);
        }
    }

    @Override
    public void release() {
        if (bitmapTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);
            bitmapTexture = -1;
        }
        super.release();
    }
}
