/*
 * Probes the GPU on the GL thread when a surface is first created, then reports back once through
 * a handler. start must be called before the view's surface exists. The handler's side reads the
 * model through getGpuModel.
 */
package com.jalralin.collagemaker.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.jalralin.collagemaker.appdata.Preferences;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A hidden 1x1 GL view that asks the GPU for its model and its largest texture size once its
 * surface exists. The size is kept as "MaxTextureSize" (read by c.f), and the handler gets
 * message `what` with this view as obj, so it can read getGpuModel() and remove the view.
 */
public class GpuTestView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private Handler handler;
    private int what;
    /**
     * Written on the GL thread and read on the handler's thread; volatile makes the write visible
     * there.
     */
    private volatile String gpuModel;

    public GpuTestView(Context context) {
        super(context);
        // Requests an OpenGL ES 2.0 context, which the GLES20 calls below need. It must be set
        // before setRenderer.
        setEGLContextClientVersion(2);
    }

    public void start(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
        // setRenderer may be called only once per view and must come before setRenderMode, so
        // start is a one-time call.
        setRenderer(this);
        // Frames are drawn only on request; the probe itself runs in onSurfaceCreated, not per
        // frame.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public String getGpuModel() {
        return gpuModel;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gpuModel = GLES20.glGetString(GLES20.GL_RENDERER);
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        // A size of 0 leaves any stored value untouched.
        if (size[0] > 0) {
            Preferences.getPreferences(getContext()).edit().putInt("MaxTextureSize", size[0]).apply();
        }
        // Reported once; a recreated surface asks again but tells no one.
        Handler target = handler;
        handler = null;
        if (target != null) {
            target.obtainMessage(what, this).sendToTarget();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
