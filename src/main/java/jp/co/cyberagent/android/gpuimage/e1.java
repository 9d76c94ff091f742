/*
 * Differs from i only in its constructor, which picks the fragment source by its j1 key.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The GPUTriangleMosaicFilter effect; its shader comes from the native library, the level, size, photo flag and
 * time uniforms are wired by i.
 */
public class e1 extends i {
    public e1() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUTrianglesFilterFragmentShader));
    }
}
