/*
 * Lookup-table two-input filter. The no-argument constructor builds its fragment shader from
 * GPUImageNativeLibrary.a with the lookup key. After the superclass handling, b passes a Runnable
 * to a that checks the bitmap again and uploads it through texture unit 3.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import unnamed.TextureUtils;

public class g0 extends GPUImageTwoInputFilter {
    public g0() {
        super(GPUImageNativeLibrary.a(j1.KEY_GPUImageLookUpFilterFragmentShader));
    }

    public g0(String fragmentShader) {
        super(fragmentShader);
    }

    @Override
    public void b(Bitmap bitmap) {
        super.b(bitmap);
        if (TextureUtils.isValid(bitmap)) {
            a(new Runnable() {
                @Override
                public void run() {
                    if (!TextureUtils.isValid(bitmap)) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    // The current handle textureId goes in and is replaced by the returned one.
                    textureId = TextureUtils.loadTexture(bitmap, textureId, false);
                }
            });
        }
    }
}
