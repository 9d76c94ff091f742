/*
 * Chains several filters into one drawing step. Sizing, setup, release and drawing all walk s and
 * never r, so h() must run after r changes. a(int,int) makes one framebuffer and texture per pass
 * except the last. The draw call then threads each pass's output texture into the next pass. The
 * rotation and flips in q, G and H, and the value in o, are re-sent to whichever filter ends up
 * last.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.TextureRotationUtil;

/**
 * Runs the filters of r one after another: each but the last draws into a framebuffer of the
 * output size whose texture feeds the next. s is r flattened (nested groups opened, null entries
 * left out). The rotation, flips and model matrix given to the group go to the last filter, so
 * the passes before it work on the unturned image.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Filters as supplied. This list may hold nested groups and nulls, and nothing is drawn from
     * it directly.
     */
    protected List<GPUImageFilter> r;
    /**
     * Flat list that every other method walks; it stays stale until h() is called again.
     */
    protected List<GPUImageFilter> s;
    /**
     * Framebuffer names, one per pass except the last: a group of 3 filters gets 2. This is null
     * before sizing and after j().
     */
    private int[] B;
    /**
     * Colour textures attached to B index by index: C[i] holds the output of filter i and becomes
     * the input of filter i+1.
     */
    private int[] C;
    /**
     * Vertex positions from GPUImageRenderer.CUBE, used by every pass after the first.
     */
    private final FloatBuffer D;
    /**
     * Unturned texture coordinates, used by middle passes and by the last pass when an even number
     * of passes precede it.
     */
    private final FloatBuffer E;
    /**
     * The same coordinates flipped vertically, used by the last pass when an odd number of passes
     * precede it.
     */
    private final FloatBuffer F;
    /**
     * G and H are kept so h() can hand the flips to a new last filter after a rebuild.
     */
    private boolean G;
    private boolean H;

    public GPUImageFilterGroup() {
        r = new ArrayList<GPUImageFilter>();
        s = new ArrayList<GPUImageFilter>();
        // The buffers are built once and reused by every draw; only the first pass uses the
        // caller's buffers instead.
        D = c(GPUImageRenderer.CUBE);
        E = c(TextureRotationUtil.TEXTURE_NO_ROTATION);
        F = c(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    /**
     * Copies the values into a direct, native-order buffer at 4 bytes per float, as GL attribute
     * pointers need, and rewinds it to 0 so reads start at the first float.
     */
    private static FloatBuffer c(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void e() {
        // The group's own e() runs first, then b() on each member of s, so s must already have
        // been filled by h().
        super.e();
        for (GPUImageFilter filter : s) {
            filter.b();
        }
    }

    @Override
    public void c() {
        // The framebuffers go first, then each member's a(), and the group's own super.c() runs
        // last.
        j();
        for (GPUImageFilter filter : s) {
            filter.a();
        }
        super.c();
    }

    /**
     * Deletes and nulls both arrays, so a second call does nothing, and the draw call returns
     * early until a(int,int) builds new ones.
     */
    private void j() {
        if (C != null) {
            GLES20.glDeleteTextures(C.length, C, 0);
            C = null;
        }
        if (B != null) {
            GLES20.glDeleteFramebuffers(B.length, B, 0);
            B = null;
        }
    }

    @Override
    public void a(int width, int height) {
        super.a(width, height);
        // On a resize, the old targets are freed before new ones of the new size are made.
        if (B != null) {
            j();
        }
        for (GPUImageFilter filter : s) {
            filter.a(width, height);
        }
        // With an empty s nothing is allocated, B stays null, and the draw call returns without
        // drawing.
        if (s.size() > 0) {
            // The last filter draws into whatever framebuffer the caller has bound, so it needs no
            // target: 4 filters give 3.
            int size = s.size() - 1;
            B = new int[size];
            C = new int[size];
            for (int i = 0; i < size; i++) {
                GLES20.glGenFramebuffers(1, B, i);
                GLES20.glGenTextures(1, C, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, C[i]);
                // Allocates an empty RGBA texture of the output size; passing null leaves its
                // contents undefined until a pass draws into it.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                // Clamping keeps samples at the edge from wrapping to the opposite side, which
                // matters for filters that read neighbouring texels.
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, B[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, C[i], 0);
                // Unbinding leaves the default framebuffer current, so later GL calls do not write
                // into the new target.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    /**
     * Each pass into a framebuffer turns the image upside down, so the last pass reads with the
     * flipped coordinates when the number of passes before it is odd.
     */
    @Override
    public void a(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        g();
        // A single-filter group gets empty arrays rather than null, so it still passes this check
        // and draws its one filter straight to the caller's framebuffer.
        if (!k || B == null || C == null) {
            return;
        }
        int size = s.size();
        int previousTexture = textureId;
        // Example with 3 filters: pass 0 reads textureId into B[0], and pass 1 reads C[0] into
        // B[1]. Pass 2 then reads C[1] with E, because the two earlier flips cancel. With 2
        // filters, the last pass uses F.
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = s.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, B[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            if (i == 0) {
                // Only the first pass takes the caller's geometry and coordinates, so any crop or
                // flip they carry is applied once, to the source image.
                filter.a(previousTexture, cubeBuffer, textureBuffer);
            } else if (i == size - 1) {
                filter.a(previousTexture, D, (size % 2 == 0) ? F : E);
            } else {
                filter.a(previousTexture, D, E);
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The texture just drawn becomes the input of the next pass.
                previousTexture = C[i];
            }
        }
    }

    @Override
    public void a(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // These values are stored so h() can pass them on after a rebuild; no filter other than
        // the current last one receives them here.
        q = rotation;
        G = flipHorizontal;
        H = flipVertical;
        if (!s.isEmpty()) {
            s.get(s.size() - 1).a(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public void a(float[] matrix) {
        // Only the current last member receives the matrix.
        super.a(matrix);
        if (!s.isEmpty()) {
            s.get(s.size() - 1).a(matrix);
        }
    }

    // updateMergedFilters: flattens r into s and hands the last filter the group's placement
    public void h() {
        // Rebuilds from scratch, so a filter removed from r is dropped. Nested groups are rebuilt
        // first so their own s is current before it is copied in.
        s.clear();
        for (GPUImageFilter filter : r) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).h();
                s.addAll(((GPUImageFilterGroup) filter).s);
            } else if (filter != null) {
                s.add(filter);
            }
        }
        if (!s.isEmpty()) {
            s.get(s.size() - 1).a(o);
            s.get(s.size() - 1).a(q, G, H);
        }
    }
}
