/*
 * Sharpen filter that feeds its shader a sharpness value plus the output width and height, through
 * the uniforms sharpen, inputWidth and inputHeight. e() looks up the three locations after
 * super.e(), a(width, height) and d() push the size again, and a(float) stores and sends a new
 * sharpness.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private float sharpness = 0.0f;
    private int sharpenLocation;
    private int inputWidthLocation;
    private int inputHeightLocation;

    public GPUImageSharpenFilter() {
        super(GPUImageNativeLibrary.a(j1.KEY_GPUImageSharpenFilterV2VertexShader), GPUImageNativeLibrary.a(j1.KEY_GPUImageSharpenFilterV2FragmentShader));
    }

    @Override
    public void a(final int width, final int height) {
        super.a(width, height);
        a(inputWidthLocation, (float) width);
        a(inputHeightLocation, (float) height);
    }

    @Override
    public void e() {
        super.e();
        sharpenLocation = GLES20.glGetUniformLocation(d, "sharpen");
        inputWidthLocation = GLES20.glGetUniformLocation(d, "inputWidth");
        inputHeightLocation = GLES20.glGetUniformLocation(d, "inputHeight");
    }

    /**
     * Re-sends all three values from fields, with the size taken from i_2 and j.
     */
    @Override
    public void d() {
        a(sharpenLocation, sharpness);
        a(inputWidthLocation, (float) i_2);
        a(inputHeightLocation, (float) j);
    }

    public void a(float sharpness) {
        this.sharpness = sharpness;
        a(sharpenLocation, this.sharpness);
    }
}
