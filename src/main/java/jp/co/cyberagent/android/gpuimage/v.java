/*
 * Drives a distortion shader through its radius, scale, center and aspectRatio uniforms, which
 * default to radius 0.25, scale 0.5 and center (0.5, 0.5). e() looks up the locations, f() pushes
 * the current values, a(int,int) updates the aspect ratio, and a(float) sets radius and scale from
 * a time value.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class v extends i
{

    private PointF F;
    private int G;
    private int C;
    private float H;
    private int I;
    private float D;
    private float B;
    private int E;

    public v()
    {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", GPUImageNativeLibrary.a(j1.KEY_GPUImageBulgeDistortionFilterFragmentShader));
        D = 0.25F;
        B = 0.5F;
        F = new PointF(0.5F, 0.5F);
    }

    public void a(int width, int height)
    {
        // The ratio is height over width, e.g. width 1080 and height 1920 give about 1.78; when l
        // is set, its own dimensions replace the given size.
        H = (float)height / (float)width;
        if (l != null)
        {
            H = (float)l.getHeight() / (float)l.getWidth();
        }
        float ratio = H;
        a(I, ratio);
        super.a(width, height);
    }

    public void e()
    {
        super.e();
        C = GLES20.glGetUniformLocation(d, "scale");
        E = GLES20.glGetUniformLocation(d, "radius");
        G = GLES20.glGetUniformLocation(d, "center");
        I = GLES20.glGetUniformLocation(d, "aspectRatio");
    }

    public void f()
    {
        super.f();
        float radiusValue = D;
        a(E, radiusValue);
        float scaleValue = B;
        a(C, scaleValue);
        PointF centerValue = F;
        int location = G;
        if (location != -1)
        {
            // Center is queued through c0 and is skipped when the shader has no center uniform
            // (location -1).
            a(new c0(this, centerValue, location));
        }
    }

    public void a(float time)
    {
        // Time is truncated, so 1.9 becomes 1; radius and scale always receive the same mapped
        // value.
        int relativeTime = (int)time;
        D = a(relativeTime, 0.0F, 1.0F);
        a(E, D);
        B = a(relativeTime, 0.0F, 1.0F);
        a(C, B);
    }
}
