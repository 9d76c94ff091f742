/*
 * Pairs the default vertex shader with the GPURGFilter fragment shader looked up by key; all else
 * is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPURGFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class y0 extends i {
    public y0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPURGFilterFragmentShader));
    }
}
