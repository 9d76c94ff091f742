/*
 * Pairs the default vertex shader with the negative V2 fragment shader looked up by key;
 * everything else is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUNegativeFilterV2 effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class v0 extends i {
    public v0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUNegativeFilterV2FragmentShader));
    }
}
