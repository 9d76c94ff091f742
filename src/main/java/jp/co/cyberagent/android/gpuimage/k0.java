/*
 * Subclass of i with a native-library fragment shader and a pixel uniform. Its h returns true, so
 * it keeps the swap flag and prefers l's size.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class k0 extends i
{

    private float B = 1f;

    private int C;

    public k0() {
        super("uniform mat4 uMVPMatrix;" + "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}", GPUImageNativeLibrary.a(j1.KEY_GPUImagePixelationFilterFragmentShader));
    }

    @Override
    public void a(final int width, final int height) {
        super.a(width, height);
    }

    @Override
    public void e() {
        super.e();
        C = GLES20.glGetUniformLocation(d, "pixel");
        B = B;
        // Sends the initial 1 right after the location lookup, before any a(float) call.
        a(C, B);
    }

    @Override
    public void a(float time) {
        // Replaces i's time handling: the argument is truncated to an int level and mapped onto
        // 1..100, so 50.7 becomes 50 and then 50.5.
        B = a((int) time, 1, 100);
        a(C, B);
    }

    @Override
    public boolean h() {
        return true;
    }
}
