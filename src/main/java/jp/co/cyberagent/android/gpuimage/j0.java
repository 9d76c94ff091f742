/*
 * Computes each channel separately, choosing the branch by comparing the photo's channel against
 * its alpha, so an opaque photo switches at 0.5. With both inputs opaque, base 0.3 under overlay
 * 0.5 takes the multiply branch: 2*0.5*0.3 = 0.3. Base 0.8 takes the screen branch: 1 - 2*0.2*0.5
 * = 0.8. The extra alpha terms vanish when both inputs are opaque, and the output alpha is always
 * 1 whatever the inputs' alphas.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 5: overlay, multiply in the photo's darks and screen in its lights.
 */
public class j0 extends u {
    public j0() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    mediump vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    mediump vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    mediump float ra;\n"
                + "    if (2.0 * base.r < base.a) {\n"
                + "        ra = 2.0 * overlay.r * base.r + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        ra = overlay.a * base.a - 2.0 * (base.a - base.r) * (overlay.a - overlay.r) + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n"
                + "    }\n"
                + "    mediump float ga;\n"
                + "    if (2.0 * base.g < base.a) {\n"
                + "        ga = 2.0 * overlay.g * base.g + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        ga = overlay.a * base.a - 2.0 * (base.a - base.g) * (overlay.a - overlay.g) + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n"
                + "    }\n"
                + "    mediump float ba;\n"
                + "    if (2.0 * base.b < base.a) {\n"
                + "        ba = 2.0 * overlay.b * base.b + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        ba = overlay.a * base.a - 2.0 * (base.a - base.b) * (overlay.a - overlay.b) + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n"
                + "    }\n"
                + "    gl_FragColor = vec4(ra, ga, ba, 1.0);\n"
                + "}");
    }
}
