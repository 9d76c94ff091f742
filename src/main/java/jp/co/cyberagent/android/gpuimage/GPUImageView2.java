/*
 * Connects a GLSurfaceView to a GPUImageRenderer that starts with a plain GPUImageFilter, and
 * forwards filter and image changes to it. The constructor rejects devices that report an OpenGL
 * ES version below 2.0. Nothing reaches the screen until setGLSurfaceView installs the renderer,
 * and frames are then drawn only on demand.
 */
package jp.co.cyberagent.android.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GPUImageView2 {
    protected final GPUImageRenderer renderer2;
    private Bitmap outputBitmap;
    private GPUImageFilter filter;
    private GLSurfaceView glSurfaceView;

    public GPUImageView2(Context context) {
        ScaleType scaleType = ScaleType.CENTER_CROP;
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in its upper 16 bits, so 0x20000 is version 2.0.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        if (!supportsEs2)
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        filter = new GPUImageFilter();
        renderer2 = new GPUImageRenderer(filter);
    }

    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        this.glSurfaceView.setEGLContextClientVersion(2);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        this.glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.glSurfaceView.setRenderer(renderer2);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only on requestRender or on surface
        // changes. setImage therefore requests one, while the swap queued by setFilter waits for
        // the next frame drawn.
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public Bitmap getBitmap() {
        return outputBitmap;
    }

    public void setFilter(final GPUImageFilter filter) {
        this.filter = filter;
        renderer2.setFilter(this.filter);
    }

    public void setImage(final Bitmap bm) {
        outputBitmap = bm;
        renderer2.setImage(bm, false);
        if (glSurfaceView != null)
            glSurfaceView.requestRender();
        this.outputBitmap = bm;
    }

    public void deleteImage() {
        renderer2.deleteImage();
        outputBitmap = null;
    }

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}
}
