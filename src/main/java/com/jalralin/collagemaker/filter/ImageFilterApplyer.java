/*
 * Renders a bitmap through a GPUImage filter chain and reads the filtered pixels back as a new
 * bitmap. The constructor builds the filter and a GPUImageRenderer that wraps it. setBitmap hands
 * the image to that renderer and attaches it to an h1 sized to the image. setFilter reads the
 * stored source bitmap's size, so it must come after setBitmap. getFilteredBitmap reads the result
 * from the h1, and release tears down all three objects.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageView2;
import jp.co.cyberagent.android.gpuimage.Rotation;
import jp.co.cyberagent.android.gpuimage.h1;
import jp.co.cyberagent.android.gpuimage.y;

import unnamed.FilterParams;

public class ImageFilterApplyer {

    private y filter;
    private h1 renderer;
    private GPUImageRenderer gpuImage;

    private Bitmap sourceBitmap;
    private Context context;



    public ImageFilterApplyer(Context context) {
        this.context = context;
        filter = new y();
        gpuImage = new GPUImageRenderer(filter);
        Rotation rotation = Rotation.NORMAL;
        // Passes false and true as the two flip flags, and sets center-crop scaling once for every
        // bitmap this instance renders.
        gpuImage.setRotationAndFlip(false, true);
        gpuImage.setScaleType(GPUImageView2.ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        boolean createRenderer = true;
        // An existing h1 is kept only when the new bitmap matches the old one's size: 1080x1080
        // followed by 1080x1080 reuses it, while 1080x1080 followed by 1080x720 disposes of it and
        // builds a new one.
        if (this.renderer != null) {
            /** when the size is the same do not create a new renderer**/
            if (sourceBitmap != null
                    && sourceBitmap.getWidth() == bitmap.getWidth()
                    && sourceBitmap.getHeight() == bitmap.getHeight())
                createRenderer = false;
            else {
                this.renderer.a();
                this.renderer = null;
            }
        }

        if (createRenderer) {
            this.renderer = new h1(EGL10.EGL_NO_CONTEXT, bitmap.getWidth(), bitmap.getHeight());
            this.renderer.a(this.gpuImage);
        }
        // The image is pushed to the renderer on every call, even when the h1 is reused.
        this.gpuImage.setImage(bitmap, false);


        //save source bitmap
        sourceBitmap = bitmap;
    }

    /**
     * Throws NullPointerException if setBitmap has not run yet, because the source bitmap's size
     * is read here.
     */
    public void setFilter(FilterParams params) {
        filter.b(context, params);
        filter.a(sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    /**
     * Returns null instead of throwing on any failure, including a call made before setBitmap or
     * after release; the error is logged.
     */
    public Bitmap getFilteredBitmap() {
        try {
            return renderer.b();
        } catch (Throwable e) {
            Log.e("ImageFilterApplyer", unnamed.DensityUtils.getExceptionString(e));
        }
        return null;
    }

    /**
     * Each field is nulled after teardown, so a second call does nothing, but every other method
     * fails afterwards.
     */
    public void release() {
        if (filter != null) {
            filter.a();
            filter = null;
        }
        if (gpuImage != null) {
            gpuImage.destroy();
            gpuImage = null;
        }
        if (renderer != null) {
            renderer.a();
            renderer = null;
        }
    }
}
