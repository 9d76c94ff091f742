/*
 * Only the constructor is added to i; the j1 key selects which fragment source is compiled.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUHeightFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class m extends i {
    public m() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUHeightFilterFragmentShader));
    }
}
