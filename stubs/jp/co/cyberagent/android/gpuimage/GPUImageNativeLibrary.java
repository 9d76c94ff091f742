// Stand-in for GPUImageNativeLibrary (the JNI library of the app's GPUImage fork, which can't be
// had), done in Java: camera NV21 to RGBA, pixel copies of bitmaps kept under a handle, and for
// the shader-source lookup a plain pass-through shader (the native shader texts are not written
// anew).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GPUImageNativeLibrary {
    private static final String PASS_THROUGH_VERTEX = "uniform mat4 uMVPMatrix;attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}";
    private static final String PASS_THROUGH_FRAGMENT = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /** Pixel copies by handle; handles start at 1, as callers use -1 for "none". */
    private static final Map<Long, ByteBuffer> copies = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** Shader source for key: the pass-through vertex shader for the one vertex key, else the pass-through fragment shader. */
    public static String a(j1 key) {
        return key == j1.KEY_GPUImageSharpenFilterV2VertexShader ? PASS_THROUGH_VERTEX : PASS_THROUGH_FRAGMENT;
    }

    /**
     * NV21 camera frame (Y plane, then interleaved V and U at half resolution) to pixels whose
     * bytes in memory are R, G, B, A, ready for a GL_RGBA texture upload (BT.601 video range).
     */
    public static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        for (int row = 0; row < height; row++) {
            int uv = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max((yuv[row * width + col] & 0xFF) - 16, 0) * 1192;
                int v = (yuv[uv + (col & ~1)] & 0xFF) - 128;
                int u = (yuv[uv + (col & ~1) + 1] & 0xFF) - 128;
                int r = clamp((y + 1634 * v) >> 10);
                int g = clamp((y - 401 * u - 833 * v) >> 10);
                int b = clamp((y + 2066 * u) >> 10);
                out[row * width + col] = 0xFF000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(c, 255);
    }

    /** Copies size bytes of the bitmap's pixels and returns the copy's handle. */
    public static long copyBitmapData(Bitmap bitmap, int size) {
        ByteBuffer copy = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(copy);
        long handle = nextHandle.getAndIncrement();
        copies.put(handle, copy);
        return handle;
    }

    /** Writes the copy under handle back into the bitmap's pixels. */
    public static void replaceBitmapData(Bitmap bitmap, long handle, int size) {
        ByteBuffer copy = copies.get(handle);
        if (copy == null) {
            throw new IllegalArgumentException("no bitmap data for handle " + handle);
        }
        copy.rewind();
        copy.limit(size);
        bitmap.copyPixelsFromBuffer(copy);
    }

    public static void releaseBitmapData(long handle) {
        copies.remove(handle);
    }
}
