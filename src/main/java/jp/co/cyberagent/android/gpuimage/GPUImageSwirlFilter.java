/*
 * Swirl distortion filter that drives the angle, radius and center uniforms of its fragment
 * shader. e() looks up their locations after super.e(). d() re-sends radius and angle each time,
 * and passes the center to a c0 object through a(...) only when the center uniform exists.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;
import android.opengl.GLES20;

public class GPUImageSwirlFilter extends i {
    private float radius = 0.5f;
    // The center about which to apply the distortion, with a default of
	// (0.5, 0.5)
    private PointF center = new PointF(0.5f, 0.5f);
    // The amount of distortion to apply, from-2.0 to 2.0,
	// with a default of 1.0
    private float angle = 1.0f;
    private int angleLocation;
    private int radiusLocation;
    private int centerLocation;

    public GPUImageSwirlFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.a(j1.KEY_GPUImageSwirlFilterFragmentShader));
    }

    @Override
    public void a(float f) {
        // The float is truncated to int before it reaches a(int, int, int), so a value such as 1.5
        // arrives as 1.
        angle = a((int) f, -2, 2);
        a(angleLocation, this.angle);
    }

    @Override
    public void e() {
        super.e();
        angleLocation = GLES20.glGetUniformLocation(d, "angle");
        radiusLocation = GLES20.glGetUniformLocation(d, "radius");
        centerLocation = GLES20.glGetUniformLocation(d,
                "center");
    }

    @Override
    public void d() {
        super.d();
        a(radiusLocation, this.radius);
        a(angleLocation, this.angle);
        final PointF centerFinal = this.center;
        final int centerLocationFinal = centerLocation;
        // glGetUniformLocation returns -1 for a uniform the program lacks, and in that case the
        // center is not sent.
        if (centerLocationFinal != -1)
            a(new c0(this, centerFinal,
                    centerLocationFinal));
    }
}
