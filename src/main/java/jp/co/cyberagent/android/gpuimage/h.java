/*
 * Only the constructor is added to i; the j1 key selects which fragment source is compiled.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUDrosteFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class h extends i {
    public h() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUDrosteFilterFragmentShader));
    }
}
