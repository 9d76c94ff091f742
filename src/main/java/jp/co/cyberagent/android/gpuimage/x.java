/*
 * Darken blend with alpha: each channel takes the smaller of the two alpha-weighted colours, plus
 * what each layer shows through the other's transparency. The output alpha is always 1.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 4: darken, the darker of the two per channel.
 */
public class x extends u {
    public x() {
        // E.g. an opaque base of 0.8 and an opaque overlay of 0.3 give 0.3, and a fully
        // transparent overlay leaves the base as it is.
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
                + "    gl_FragColor = vec4(min(overlayer.rgb * base.a, base.rgb * overlayer.a) + overlayer.rgb * (1.0 - base.a) + base.rgb * (1.0 - overlayer.a), 1.0);\n"
                + "}");
    }
}
