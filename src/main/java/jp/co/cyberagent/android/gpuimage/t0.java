/*
 * Pairs the default vertex shader with the moire fragment shader looked up by key; everything else
 * is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUMoireFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class t0 extends i {
    public t0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUMoireFilterFragmentShader));
    }
}
