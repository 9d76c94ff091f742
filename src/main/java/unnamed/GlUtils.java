/*
 * Static GLES20 helpers that must run on a thread with a current GL context. They build a
 * framebuffer with an RGBA texture attached, upload a Bitmap into a new or existing texture, and
 * compile a shader, returning 0 on failure. VERTEX_COORDS holds the corners of a full-screen quad.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class GlUtils {

    /**
     * The four clip-space corners, ordered bottom-left, bottom-right, top-left, top-right, which
     * draws a full-screen quad as a GL_TRIANGLE_STRIP.
     */
    public static final float[] VERTEX_COORDS = new float[]{
            -1f, -1f,
            1f, -1f,
            -1f, 1f,
            1f, 1f
    };

    /**
     * Creates a new framebuffer object backed by an RGBA texture.
     * Returns the framebuffer id and the texture id.
     */
    public static int[] createFramebuffer(int w, int h, boolean withMipmap) {
        // One slot is reused for both gen calls, so each id is copied to a local before the array
        // is written again.
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        int framebufferId = ids[0];

        GLES20.glGenTextures(1, ids, 0);
        int textureId = ids[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data only allocates storage; for example 1280 x 720 RGBA bytes take 1280 * 720 * 4
        // = 3,686,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        // use a mipmap minification filter when requested
        if (withMipmap) {
            // Sampling with this filter needs mipmap levels, for example made with
            // glGenerateMipmap after rendering into the texture.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }

        // OpenGL ES 2.0 requires CLAMP_TO_EDGE for textures whose sizes are not powers of two.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);

        // Unbinding both leaves the default framebuffer active, so later GL calls don't change
        // this texture or framebuffer.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The framebuffer id is at index 0 and the texture id at index 1.
        int[] result = new int[2];
        result[0] = framebufferId;
        result[1] = textureId;
        return result;
    }

    /**
     * Uploads the bitmap into a new texture, or into the given texture if its id is not -1.
     */
    public static int loadTexture(final Bitmap bitmap, int textureId, boolean recycler) {
        int[] ret = new int[1];
        // -1 means create and configure a new texture; any other value is taken as an existing
        // texture id.
        if (textureId == -1) {
            GLES20.glGenTextures(1, ret, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ret[0]);

            // set texture options
            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_LINEAR
            );

            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_LINEAR
            );

            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_CLAMP_TO_EDGE
            );

            GLES20.glTexParameterf(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_CLAMP_TO_EDGE
            );

            // create texture
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

            // Replaces pixels in place without reallocating, so the bitmap must fit inside the
            // existing texture's size.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            ret[0] = textureId;
        }

        // recycle bitmap
        if (recycler) {
            // GL has already copied the pixels, so the bitmap can be recycled; the caller must not
            // use it afterwards.
            bitmap.recycle();
        }

        return ret[0];
    }

    /**
     * Compiles the given shader. If the shader compilation is successful, returns
     * the shader ID. Otherwise, return 0.
     */
    public static int compileShader(final String source, int shaderType) {
        int[] status = new int[1];
        int shaderId = GLES20.glCreateShader(shaderType);

        GLES20.glShaderSource(shaderId, source);
        GLES20.glCompileShader(shaderId);
        GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0);

        // Zero is the failure result, so callers must test for 0 before linking.
        if (status[0] == 0) {
            StringBuilder sb = StringUtils.newBuilder("Compilation\n");
            sb.append(GLES20.glGetShaderInfoLog(shaderId));
            sb.toString();
            return 0;
        }
        return shaderId;
    }
}
