/*
 * Applies the screen formula 1 - (1 - overlay)(1 - photo) per component, alpha included. A photo
 * of 0.5 under an overlay of 0.5 gives 1 - 0.25 = 0.75, and a black overlay leaves the photo
 * unchanged. For inputs in 0..1, the result is never below either input.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 2: screen, the overlay lightens the photo.
 */
public class m0 extends u {
    public m0() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    mediump vec4 whiteColor = vec4(1.0);\n"
                + "    gl_FragColor = whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor));\n"
                + "}");
    }
}
