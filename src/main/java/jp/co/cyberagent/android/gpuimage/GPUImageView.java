/*
 * Wraps GPUImageView2 in a view. The setters forward to it and ask for a redraw, and the getters
 * read from it. The filter is also kept here so that b() and rotation changes can reach it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The editor's GL preview: a GLSurfaceView drawn by a GPUImageView2, which holds the photo and the
 * filter. Renders only on request.
 */
public class GPUImageView extends GLSurfaceView {
    private final GPUImageView2 gpuImage;
    /**
     * The last filter passed to a(GPUImageFilter); it is null until then.
     */
    private GPUImageFilter filter;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GPUImageView2(context);
        gpuImage.setGLSurfaceView(this);
    }

    /**
     * The colour the renderer clears to; a view background would hide the GL surface.
     */
    @Override
    public void setBackgroundColor(int color) {
        gpuImage.renderer2.setBackgroundColor(color);
    }

    // getBitmap: the photo last handed to a(Bitmap)
    public Bitmap c() {
        return gpuImage.getBitmap();
    }

    // deleteImage
    public void a() {
        gpuImage.deleteImage();
    }

    // getFilter
    public GPUImageFilter b() {
        return filter;
    }

    // setFilter
    public void a(GPUImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(filter);
        // Without this call, the new filter would not show until something else asks for a frame.
        requestRender();
    }

    // setRotation: applied to the current filter on the GL thread, after a filter change queued before
    public void a(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        // Captured now, so a filter set after this call does not receive this rotation.
        final GPUImageFilter target = filter;
        gpuImage.renderer2.runOnDraw(new Runnable() {
            @Override
            public void run() {
                target.a(rotation, flipHorizontal, flipVertical);
            }
        });
        requestRender();
    }

    // setImage
    public void a(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }
}
