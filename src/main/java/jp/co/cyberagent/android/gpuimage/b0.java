/*
 * Holds a location and a two-float array, and run() sends them as one vec2. The array is wrapped,
 * not copied, so changes made before run() are uploaded.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Uploads a vec2 uniform of filter's program; queued with filter.a(Runnable), so it runs on the GL
 * thread with that program current.
 */
public class b0 implements Runnable {
    private final int a;
    private final float[] b;

    public b0(GPUImageFilter filter, int location, float[] value) {
        a = location;
        b = value;
    }

    @Override
    public void run() {
        GLES20.glUniform2fv(a, 1, FloatBuffer.wrap(b));
    }
}
