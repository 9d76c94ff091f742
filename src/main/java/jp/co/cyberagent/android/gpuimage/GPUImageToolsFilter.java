/*
 * Photo adjustment filter that keeps sixteen tone, colour and texture settings in fields and
 * mirrors each one into a uniform of its fragment shader. Each setter stores its value and sends
 * it through a(location, value) right away. e() looks up every location, including width and
 * height, after super.e(), and d() sends every stored value again from the fields. The two tint
 * colours are unpacked into RGB floats in queued Runnables, and hueAdjust is sent in radians.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;
import android.util.Log;

public class GPUImageToolsFilter extends GPUImageFilter {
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
    /**
     * grainSize starts at 2.3; the other fields given no value here start at 0.
     */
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
                GPUImageNativeLibrary.a(j1.KEY_GPUImageToolsFilterFragmentShader));
    }

    /**
     * As with every setter here, the value is kept in its field so that d() can send it again
     * later.
     */
    public void setFadeAmount(final float newValue) {
        fadeAmount = newValue;
        a(fadeAmountLocation, fadeAmount);
    }

    public void setGrain(final float newValue) {
        grain = newValue;
        a(grainLocation, grain);
    }

    @Override
    public void e() {
        super.e();
        // The names must match the shader's uniforms exactly, including the lowercase grainsize; a
        // name the shader lacks yields -1.
        widthLocation = GLES20.glGetUniformLocation(d, "width");
        heightLocation = GLES20.glGetUniformLocation(d, "height");
        shadowsLocation = GLES20.glGetUniformLocation(d, "shadows");
        highlightsLocation = GLES20.glGetUniformLocation(d, "highlights");
        contrastLocation = GLES20.glGetUniformLocation(d, "contrast");
        fadeAmountLocation = GLES20.glGetUniformLocation(d, "fadeAmount");
        saturationLocation = GLES20.glGetUniformLocation(d, "saturation");
        shadowsTintIntensityLocation = GLES20.glGetUniformLocation(d, "shadowsTintIntensity");
        highlightsTintIntensityLocation = GLES20.glGetUniformLocation(d, "highlightsTintIntensity");
        shadowsTintColorLocation = GLES20.glGetUniformLocation(d, "shadowsTintColor");
        highlightsTintColorLocation = GLES20.glGetUniformLocation(d, "highlightsTintColor");
        exposureLocation = GLES20.glGetUniformLocation(d, "exposure");
        warmthLocation = GLES20.glGetUniformLocation(d, "warmth");
        greenLocation = GLES20.glGetUniformLocation(d, "green");
        grainLocation = GLES20.glGetUniformLocation(d, "grain");
        grainSizeLocation = GLES20.glGetUniformLocation(d, "grainsize");
        vignetteLocation = GLES20.glGetUniformLocation(d, "vignette");
        hueAdjustLocation = GLES20.glGetUniformLocation(d, "hueAdjust");
    }

    @Override
    public void d() {
        // Width and height come from the fields i_2 and j. The tint colours and the hue go through
        // their setters, so the same conversions apply on every pass.
        a(widthLocation, (float) i_2);
        a(heightLocation, (float) j);
        a(shadowsLocation, shadows);
        a(highlightsLocation, highlights);
        a(contrastLocation, contrast);
        a(fadeAmountLocation, fadeAmount);
        a(saturationLocation, saturation);
        a(shadowsTintIntensityLocation, shadowsTintIntensity);
        a(highlightsTintIntensityLocation, highlightsTintIntensity);
        setShadowsTintColor(shadowsTintColor);
        setHighlightsTintColor(highlightsTintColor);
        a(exposureLocation, exposure);
        a(warmthLocation, warmth);
        a(greenLocation, green);
        a(grainLocation, grain);
        a(grainSizeLocation, grainSize);
        a(vignetteLocation, vignette);
        setHueAdjust(hueAdjust);
    }

    public void setHighlights(final float newValue) {
        highlights = newValue;
        a(highlightsLocation, highlights);
    }

    public void setHighlightsTintIntensity(float highlightsTintIntensity) {
        this.highlightsTintIntensity = highlightsTintIntensity;
        a(highlightsTintIntensityLocation, this.highlightsTintIntensity);
    }

    /**
     * Degrees are reduced mod 360 and converted to radians; for example, 450 becomes 90 and is
     * sent as 1.5708. Java's % keeps the sign, so -90 is sent as -1.5708.
     */
    public void setHueAdjust(float hueAdjust) {
        this.hueAdjust = hueAdjust;
        float h = this.hueAdjust % 360.0f * (float) Math.PI
                / 180.0f;
        a(hueAdjustLocation, h);
    }

    public void setSaturation(final float newValue) {
        saturation = newValue;
        a(saturationLocation, saturation);
    }

    public void setShadows(final float newValue) {
        shadows = newValue;
        a(shadowsLocation, shadows);
    }

    public void setShadowsTintIntensity(float shadowsTintIntensity2) {
        this.shadowsTintIntensity = shadowsTintIntensity2;
        a(shadowsTintIntensityLocation, this.shadowsTintIntensity);
    }

    public void setVignette(final float newValue) {
        vignette = newValue;
        a(vignetteLocation, vignette);
    }

    public void setWarmth(float newValue) {
        warmth = newValue;
        a(warmthLocation, newValue);
    }

    /**
     * Sends the new output size to the width and height uniforms after super.a has run.
     */
    @Override
    public void a(final int width, final int height) {
        Log.e("Tools", "on output size changed :width" + width + ", height" + height);
        super.a(width, height);
        a(widthLocation, (float) width);
        a(heightLocation, (float) height);
    }

    /**
     * Only the low 24 bits are used, as 8-bit red, green and blue scaled to 0..1; for example,
     * 0xFF8040 gives (1.0, 0.502, 0.251). The glUniform3f call is queued through a(Runnable)
     * rather than made at once.
     */
    public void setShadowsTintColor(final int color) {
        this.shadowsTintColor = color;
        a(new Runnable() {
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
        a(exposureLocation, newValue);
    }

    public void setContrast(float newValue) {
        contrast = newValue;
        a(contrastLocation, newValue);
    }

    /**
     * Lets a subclass supply other shader sources; the setters reach the shader only for uniform
     * names that e() finds in it.
     */
    public GPUImageToolsFilter(String vertexShader2, String fragmentShader2) {
        super(vertexShader2, fragmentShader2);
    }

    /**
     * Uses the same conversion as setShadowsTintColor, applied to the highlights tint uniform.
     */
    public void setHighlightsTintColor(final int color) {
        this.highlightsTintColor = color;
        a(new Runnable() {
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
        a(grainSizeLocation, this.grainSize);
    }

    public void setGreen(float newValue) {
        green = newValue;
        a(greenLocation, newValue);
    }
}
