/*
 * Reads x and y only when run() executes, so it uploads the point's value at that moment rather
 * than at construction.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Uploads a point as a vec2 uniform of filter's program; queued with filter.a(Runnable).
 */
public class c0 implements Runnable {
    private final PointF a;
    private final int b;

    public c0(GPUImageFilter filter, PointF point, int location) {
        a = point;
        b = location;
    }

    @Override
    public void run() {
        GLES20.glUniform2fv(b, 1, new float[]{a.x, a.y}, 0);
    }
}
