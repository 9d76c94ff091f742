/*
 * Takes the component-wise maximum, alpha included. For example, a photo texel (0.2, 0.8, 0.5, 1)
 * under an overlay texel (0.6, 0.3, 0.5, 0.4) gives (0.6, 0.8, 0.5, 1). Each texture is sampled
 * with its own coordinate set.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 3: lighten, the lighter of the two per channel.
 */
public class f0 extends u {
    public f0() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    gl_FragColor = max(textureColor, textureColor2);\n"
                + "}");
    }
}
