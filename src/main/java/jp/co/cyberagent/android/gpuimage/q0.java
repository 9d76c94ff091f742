/*
 * Builds the V2 tools filter by pairing the default vertex shader with a fragment shader fetched
 * by key.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * The tools filter with the second version of its shader; same uniforms.
 */
public class q0 extends GPUImageToolsFilter {
    public q0() {
        super(NO_FILTER_VERTEX_SHADER, GPUImageNativeLibrary.a(j1.KEY_GPUImageToolsFilterV2FragmentShader));
    }
}
