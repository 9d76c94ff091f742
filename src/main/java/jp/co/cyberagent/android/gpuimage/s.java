/*
 * Blends the second image's colour into the first by a factor scaled by the second image's alpha,
 * and keeps the first image's alpha. e() finds the uniform location, then f() pushes the stored
 * factor, so a value set earlier still takes effect.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

/**
 * Alpha blend: mixes the second texture over the first by mixturePercent (0 keeps the first, 1
 * shows the second where it is opaque).
 */
public class s extends GPUImageTwoInputFilter {
    /**
     * Default 0.5: with an opaque second pixel, channels 0.2 and 0.8 give 0.5.
     */
    private float v = 0.5f;
    /**
     * Stays -1 until e() looks up the uniform.
     */
    private int w = -1;

    public s() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform lowp float mixturePercent;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    gl_FragColor = vec4(mix(textureColor.rgb, textureColor2.rgb, textureColor2.a * mixturePercent), textureColor.a);\n"
                + "}");
    }

    @Override
    public void e() {
        super.e();
        w = GLES20.glGetUniformLocation(d, "mixturePercent");
    }

    @Override
    public void f() {
        super.f();
        a(v);
    }

    // setMix
    public void a(float mix) {
        v = mix;
        a(w, v);
    }
}
