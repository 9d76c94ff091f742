/*
 * Pairs the default vertex shader with the colour-invert fragment shader looked up by key;
 * everything else is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUImageColorInvertFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class w extends i {
    public w() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUImageColorInvertFilterFragmentShader));
    }
}
