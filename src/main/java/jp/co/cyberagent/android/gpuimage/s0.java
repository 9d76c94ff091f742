/*
 * Pairs the default vertex shader with the marbling fragment shader looked up by key; everything
 * else is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUMarblingFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class s0 extends i {
    public s0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUMarblingFilterFragmentShader));
    }
}
