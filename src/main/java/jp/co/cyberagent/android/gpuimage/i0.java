/*
 * Multiply with alpha terms. Where both inputs are opaque, the result is overlay times base, so
 * 0.5 under 0.8 gives 0.4. Where one side lacks alpha, the other side's colour is added back in.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 1: multiply, the overlay darkens the photo.
 */
public class i0 extends u {
    public i0() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 overlayer = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    gl_FragColor = overlayer * base + overlayer * (1.0 - base.a) + base * (1.0 - overlayer.a);\n"
                + "}");
    }
}
