package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Sharpen filter. The shader also receives the output width and height.
 */
public class GPUImageSharpenFilter extends BaseShaderFilter {
    private float sharpness = 0.0f;
    private int sharpenLocation;
    private int inputWidthLocation;
    private int inputHeightLocation;

    public GPUImageSharpenFilter() {
        super(GPUImageNativeLibrary.a(FragmentShaderKey.KEY_GPUImageSharpenFilterV2VertexShader), GPUImageNativeLibrary.a(FragmentShaderKey.KEY_GPUImageSharpenFilterV2FragmentShader));
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setFloat(inputWidthLocation, width);
        setFloat(inputHeightLocation, height);
    }

    @Override
    public void onInit() {
        super.onInit();
        sharpenLocation = GLES20.glGetUniformLocation(program, "sharpen");
        inputWidthLocation = GLES20.glGetUniformLocation(program, "inputWidth");
        inputHeightLocation = GLES20.glGetUniformLocation(program, "inputHeight");
    }

    /**
     * The sharpness and size are sent again on every draw, so values set before onInit still reach
     * the shader.
     */
    @Override
    public void onPreDraw() {
        setFloat(sharpenLocation, sharpness);
        setFloat(inputWidthLocation, outputWidth);
        setFloat(inputHeightLocation, outputHeight);
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
        setFloat(sharpenLocation, this.sharpness);
    }
}
