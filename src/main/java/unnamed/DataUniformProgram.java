/*
 * Shader filter that sets the float uniforms data1 and data2 on each init, then advances a
 * per-instance index so successive calls cycle through two parameter arrays.
 */
package unnamed;

import android.opengl.GLES20;

public class DataUniformProgram extends ShaderFilterBase {

    /**
     * Static, so both arrays are fetched once and shared by every instance.
     */
    private static float[] data1Values;
    private static float[] data2Values;

    private int index = 0;

    public DataUniformProgram() {
        super();
        if (data1Values == null) {
            data1Values = FilterFactory.getParams(108973);
        }
        if (data2Values == null) {
            data2Values = FilterFactory.getParams(21640);
        }
    }

    @Override
    protected void init() {
        int loc = getUniformLocation("data1");
        if (loc >= 0){
            GLES20.glUniform1f(loc, data1Values[index]);
        }
        loc = getUniformLocation("data2");
        if (loc >= 0){
            GLES20.glUniform1f(loc, data2Values[index]);
        }
        // Wraps by data2Values' length, and data1Values uses the same index.
        index = (index + 1) % data2Values.length;
    }
}
