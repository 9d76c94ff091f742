/*
 * Pairs the default vertex shader with the GPURBFilter fragment shader looked up by key; all else
 * is inherited.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPURBFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class w0 extends i {
    public w0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPURBFilterFragmentShader));
    }
}
