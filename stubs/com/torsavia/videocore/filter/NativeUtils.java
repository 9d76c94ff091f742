// Stand-in for NativeUtils (com.torsavia.videocore.filter, the app's native library, which can't
// be had). b(id) gave the hidden text for an id: a filter's fragment shader, or for the two
// parameter tables DataUniformProgram reads, a comma-separated list of numbers. The hidden texts
// are not written anew: every filter gets a plain pass-through fragment shader, and the parameter
// tables give nothing, so FilterFactory.getParams falls back to {0}. a(id) gave the key of an
// encoded asset; the placeholder assets here are plain, so there is no key (null).
package com.torsavia.videocore.filter;

public class NativeUtils {
    private static final String PASS_THROUGH = "precision mediump float;\nvarying highp vec2 vTextureCoord;\nuniform lowp sampler2D sTexture;\nvoid main() {\ngl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
    private static final int PARAMS_DATA1 = 108973;
    private static final int PARAMS_DATA2 = 21640;

    public static String b(int id) {
        return id == PARAMS_DATA1 || id == PARAMS_DATA2 ? null : PASS_THROUGH;
    }

    public static String a(int id) {
        return null;
    }
}
