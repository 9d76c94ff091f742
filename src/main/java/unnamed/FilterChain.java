/*
 * Combines several FilterLayer passes into one identified, seekable filter. prepare, setSize,
 * seekTo and release fan out to every layer, and setSize also records the size the intermediate
 * buffers use. drawTo runs the layers in order through the shared static draw(), passing each
 * pass's output texture to the next. Only the last pass writes to the caller's target.
 */
package unnamed;

import android.opengl.GLES20;

import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.IdentifiedFilter;
import com.torsavia.videocore.filter.Seekable;

import java.util.ArrayList;
import java.util.List;

/**
 * One effect made of several shader layers, drawn one over the result of the other.
 */
public class FilterChain implements IdentifiedFilter, Seekable {
    private final int filterId;
    private final FilterLayer[] layers;
    /**
     * These two buffers alternate, so a pass never reads from the buffer it is writing to.
     */
    private final FramebufferObject[] buffers = {new FramebufferObject(), new FramebufferObject()};
    private int width;
    private int height;

    public FilterChain(int filterId, FilterLayer[] layers) {
        this.filterId = filterId;
        this.layers = layers;
    }

    /**
     * Draws texName through the non-null filters in turn: each but the last into one of the two
     * buffers (made width x height), the last into target, or, when target is null, into the
     * framebuffer bound on entry. With no filter at all, plain draws the texture as it is.
     */
    static void draw(BaseFilter[] filters, FramebufferObject[] buffers, int width, int height,
                     int texName, FramebufferObject target, BaseFilter plain) {
        // The binding on entry is saved so that a null target can send the final pass back to it,
        // after the earlier passes have rebound framebuffers.
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        List<BaseFilter> active = new ArrayList<>(filters.length);
        for (BaseFilter filter : filters) {
            if (filter != null) {
                active.add(filter);
            }
        }
        if (active.isEmpty()) {
            active.add(plain);
        }
        int input = texName;
        for (int i = 0; i < active.size(); i++) {
            if (i == active.size() - 1) {
                if (target == null) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
                }
                active.get(i).drawTo(input, target);
            } else {
                // With three filters, pass 0 writes buffers[0], pass 1 reads it and writes
                // buffers[1], and pass 2 reads buffers[1] and draws to target.
                FramebufferObject buffer = buffers[i % 2];
                // Buffers are rebuilt only when the size changes, so repeated frames reuse them.
                if (buffer.getWidth() != width || buffer.getHeight() != height) {
                    buffer.setup(width, height);
                }
                active.get(i).drawTo(input, buffer);
                input = buffer.getTextureId();
            }
        }
    }

    @Override
    public void prepare() {
        for (FilterLayer layer : layers) {
            layer.prepare();
        }
    }

    @Override
    public void setSize(int width, int height) {
        // draw() needs this stored size to size its buffers.
        this.width = width;
        this.height = height;
        for (FilterLayer layer : layers) {
            layer.setSize(width, height);
        }
    }

    @Override
    public void drawTo(int texName, FramebufferObject target) {
        // The plain fallback is null here, so a chain must hold at least one non-null layer.
        draw(layers, buffers, width, height, texName, target, null);
    }

    @Override
    public void seekTo(long time) {
        for (FilterLayer layer : layers) {
            layer.seekTo(time);
        }
    }

    @Override
    public void release() {
        for (FilterLayer layer : layers) {
            layer.release();
        }
        for (FramebufferObject buffer : buffers) {
            buffer.release();
        }
    }

    @Override
    public int getId() {
        return filterId;
    }
}
