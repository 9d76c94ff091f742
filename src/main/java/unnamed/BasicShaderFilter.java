/*
 * Sets the shader's time and frame-size uniforms from the filter's strength and texture size,
 * looking each location up by name every time init runs.
 */
package unnamed;

import android.opengl.GLES20;

/**
 * Feeds a glitch shader its time, iTime in seconds (FilterLayer.seekTo puts it in strength), and
 * its frame size, inputSize as (width, height, 1). A shader without one of them skips it.
 */
public class BasicShaderFilter extends ShaderFilterBase {

    @Override
    protected void init() {
        int time = getUniformLocation("iTime");
        if (time >= 0) {
            GLES20.glUniform1f(time, strength);
        }
        int size = getUniformLocation("inputSize");
        if (size >= 0) {
            GLES20.glUniform3f(size, texWidth, texHeight, 1f);
        }
    }
}
