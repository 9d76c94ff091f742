package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

/**
 * A single-pass filter that applies many tone and colour adjustments. Each value has a setter that
 * sends it as a shader uniform. A uniform missing from the program has location -1, and GL ignores
 * writes to -1.
 */
public class GPUImageToolsFilter extends BaseShaderFilter {
    private float shadows = 1.0f;
    private float highlights = 1.0f;
    private float contrast = 1.0f;
    private float fadeAmount;
    private float saturation = 1.0f;
    private float warmth;
    private float green = 1.0f;
    private float shadowsTintIntensity;
    private float highlightsTintIntensity;
    private int shadowsTintColor;
    private int highlightsTintColor;
    private float exposure;
    private float grain;
    private float grainSize = 2.3f;
    private float vignette;
    private float hueAdjust;
    private int widthLocation;
    private int heightLocation;
    private int shadowsLocation;
    private int highlightsLocation;
    private int contrastLocation;
    private int fadeAmountLocation;
    private int saturationLocation;
    private int shadowsTintIntensityLocation;
    private int highlightsTintIntensityLocation;
    private int shadowsTintColorLocation;
    private int highlightsTintColorLocation;
    private int exposureLocation;
    private int warmthLocation;
    private int greenLocation;
    private int grainLocation;
    private int grainSizeLocation;
    private int vignetteLocation;
    private int hueAdjustLocation;

    public GPUImageToolsFilter() {
        super("uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                GPUImageNativeLibrary.a(FragmentShaderKey.KEY_GPUImageToolsFilterFragmentShader));
    }

    public void setFadeAmount(final float newValue) {
        fadeAmount = newValue;
        setFloat(fadeAmountLocation, fadeAmount);
    }

    public void setGrain(final float newValue) {
        grain = newValue;
        setFloat(grainLocation, grain);
    }

    @Override
    public void onInit() {
        super.onInit();
        widthLocation = GLES20.glGetUniformLocation(program, "width");
        heightLocation = GLES20.glGetUniformLocation(program, "height");
        shadowsLocation = GLES20.glGetUniformLocation(program, "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(program, "highlights");
        contrastLocation = GLES20.glGetUniformLocation(program, "contrast");
        fadeAmountLocation = GLES20.glGetUniformLocation(program, "fadeAmount");
        saturationLocation = GLES20.glGetUniformLocation(program, "saturation");
        shadowsTintIntensityLocation = GLES20.glGetUniformLocation(program, "shadowsTintIntensity");
        highlightsTintIntensityLocation = GLES20.glGetUniformLocation(program, "highlightsTintIntensity");
        shadowsTintColorLocation = GLES20.glGetUniformLocation(program, "shadowsTintColor");
        highlightsTintColorLocation = GLES20.glGetUniformLocation(program, "highlightsTintColor");
        exposureLocation = GLES20.glGetUniformLocation(program, "exposure");
        warmthLocation = GLES20.glGetUniformLocation(program, "warmth");
        greenLocation = GLES20.glGetUniformLocation(program, "green");
        grainLocation = GLES20.glGetUniformLocation(program, "grain");
        // The uniform name is all lower case and must match the shader exactly.
        grainSizeLocation = GLES20.glGetUniformLocation(program, "grainsize");
        vignetteLocation = GLES20.glGetUniformLocation(program, "vignette");
        hueAdjustLocation = GLES20.glGetUniformLocation(program, "hueAdjust");
    }

    /**
     * Every value is sent again on each draw, so values set before onInit take effect. The tint
     * colours are queued again through their setters on every draw. The hue is converted to
     * radians again each time.
     */
    @Override
    public void onPreDraw() {
        setFloat(widthLocation, outputWidth);
        setFloat(heightLocation, outputHeight);
        setFloat(shadowsLocation, shadows);
        setFloat(highlightsLocation, highlights);
        setFloat(contrastLocation, contrast);
        setFloat(fadeAmountLocation, fadeAmount);
        setFloat(saturationLocation, saturation);
        setFloat(shadowsTintIntensityLocation, shadowsTintIntensity);
        setFloat(highlightsTintIntensityLocation, highlightsTintIntensity);
        setShadowsTintColor(shadowsTintColor);
        setHighlightsTintColor(highlightsTintColor);
        setFloat(exposureLocation, exposure);
        setFloat(warmthLocation, warmth);
        setFloat(greenLocation, green);
        setFloat(grainLocation, grain);
        setFloat(grainSizeLocation, grainSize);
        setFloat(vignetteLocation, vignette);
        setHueAdjust(hueAdjust);
    }

    public void setHighlights(final float newValue) {
        highlights = newValue;
        setFloat(highlightsLocation, highlights);
    }

    public void setHighlightsTintIntensity(float highlightsTintIntensity) {
        this.highlightsTintIntensity = highlightsTintIntensity;
        setFloat(highlightsTintIntensityLocation, this.highlightsTintIntensity);
    }

    /**
     * The degree value is stored, and radians are sent. The remainder is taken before converting,
     * so 450 becomes 90 and then about 1.5708. The remainder keeps the sign, so -90 gives about
     * -1.5708.
     */
    public void setHueAdjust(float hueAdjust) {
        this.hueAdjust = hueAdjust;
        float h = this.hueAdjust % 360.0f * (float) Math.PI
                / 180.0f;
        setFloat(hueAdjustLocation, h);
    }

    public void setSaturation(final float newValue) {
        saturation = newValue;
        setFloat(saturationLocation, saturation);
    }

    public void setShadows(final float newValue) {
        shadows = newValue;
        setFloat(shadowsLocation, shadows);
    }

    public void setShadowsTintIntensity(float shadowsTintIntensity2) {
        this.shadowsTintIntensity = shadowsTintIntensity2;
        setFloat(shadowsTintIntensityLocation, this.shadowsTintIntensity);
    }

    public void setVignette(final float newValue) {
        vignette = newValue;
        setFloat(vignetteLocation, vignette);
    }

    public void setWarmth(float newValue) {
        warmth = newValue;
        setFloat(warmthLocation, newValue);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        Log.e("Tools", "on output size changed :width" + width + ", height" + height);
        super.onOutputSizeChanged(width, height);
        setFloat(widthLocation, width);
        setFloat(heightLocation, height);
    }

    /**
     * Only the RGB bytes are used and alpha is ignored. For example, 0xFF3366CC gives 0.2, 0.4,
     * 0.8. The upload is queued for the GL thread.
     */
    public void setShadowsTintColor(final int color) {
        this.shadowsTintColor = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3f(
                        shadowsTintColorLocation,
                        ((color >> 16) & 0xff) / 255.0f,
                        ((color >> 8) & 0xff) / 255.0f,
                        (color & 0xff) / 255.0f);
            }
        });
    }

    public void setExposure(float newValue) {
        exposure = newValue;
        setFloat(exposureLocation, newValue);
    }

    public void setContrast(float newValue) {
        contrast = newValue;
        setFloat(contrastLocation, newValue);
    }

    /**
     * A different shader pair must use the same uniform names, or the matching setters have no
     * effect.
     */
    public GPUImageToolsFilter(String vertexShader2, String fragmentShader2) {
        super(vertexShader2, fragmentShader2);
    }

    public void setHighlightsTintColor(final int color) {
        this.highlightsTintColor = color;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3f(
                        highlightsTintColorLocation,
                        ((color >> 16) & 0xff) / 255.0f,
                        ((color >> 8) & 0xff) / 255.0f,
                        (color & 0xff) / 255.0f);
            }
        });
    }

    public void setGrainSize(float grainSize) {
        this.grainSize = grainSize;
        setFloat(grainSizeLocation, this.grainSize);
    }

    public void setGreen(float newValue) {
        green = newValue;
        setFloat(greenLocation, newValue);
    }
}
