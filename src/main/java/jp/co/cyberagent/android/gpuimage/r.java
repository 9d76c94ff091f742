package jp.co.cyberagent.android.gpuimage;

/**
 * Light-FX blend mode 6: add, the overlay's light is added to the photo.
 */
public class r extends u {
    public r() {
        super("varying highp vec2 textureCoordinate;\n"
                + "varying highp vec2 textureCoordinate2;\n"
                + "\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "\n"
                + "void main()\n"
                + "{\n"
                + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n"
                + "    mediump float r;\n"
                + "    if (overlay.r * base.a + base.r * overlay.a >= overlay.a * base.a) {\n"
                + "        r = overlay.a * base.a + overlay.r * (1.0 - base.a) + base.r * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        r = overlay.r + base.r;\n"
                + "    }\n"
                + "    mediump float g;\n"
                + "    if (overlay.g * base.a + base.g * overlay.a >= overlay.a * base.a) {\n"
                + "        g = overlay.a * base.a + overlay.g * (1.0 - base.a) + base.g * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        g = overlay.g + base.g;\n"
                + "    }\n"
                + "    mediump float b;\n"
                + "    if (overlay.b * base.a + base.b * overlay.a >= overlay.a * base.a) {\n"
                + "        b = overlay.a * base.a + overlay.b * (1.0 - base.a) + base.b * (1.0 - overlay.a);\n"
                + "    } else {\n"
                + "        b = overlay.b + base.b;\n"
                + "    }\n"
                + "    mediump float a = overlay.a + base.a - overlay.a * base.a;\n"
                + "    gl_FragColor = vec4(r, g, b, a);\n"
                + "}");
    }
}
