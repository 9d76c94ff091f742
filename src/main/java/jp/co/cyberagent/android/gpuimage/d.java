/*
 * Only the constructor is added to i; the j1 key selects which fragment source is compiled.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUBadTVFilterV2 effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class d extends i {
    public d() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUBadTVFilterV2FragmentShader));
    }
}
