/*
 * Renders in two passes for a GLSurfaceView: subclasses draw into an offscreen framebuffer object,
 * then an output filter draws that framebuffer's texture to the screen, with or without a matrix.
 * onSurfaceCreated must run first, because it creates both filter objects that onSurfaceChanged
 * and onDrawFrame use. Each frame drains the task queue, runs the offscreen pass through
 * onFilterReady, then the screen pass, with the onFrameTick and onFrameEnd hooks around it.
 */
package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.torsavia.videocore.filter.FramebufferObject;
import com.torsavia.videocore.filter.GlFilter;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    private final Queue<Runnable> pendingTasks;
    private FramebufferObject filter;
    private GlFilter outputFilter;

    protected BaseRenderer() {
        this.pendingTasks = new LinkedList();
    }

    public final void onDrawFrame(GL10 gl) {
        // Queued tasks run under the queue's lock before any drawing, so their effects apply to
        // this frame.
        synchronized (this.pendingTasks) {
            while (!this.pendingTasks.isEmpty()) {
                ((Runnable) this.pendingTasks.poll()).run();
            }
        }
        this.filter.enable();
        onFilterReady(this.filter);
        // Binding framebuffer 0 sends output back to the window surface before the screen pass.
        GLES20.glBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, 0);
        GLES20.glClear(16640);
        onFrameTick(this.filter.getTextureId());
        if (hasMatrix()) {
            this.outputFilter.draw(this.filter.getTextureId(), getMatrix());
        } else {
            this.outputFilter.drawTo(this.filter.getTextureId(), null);
        }
        onFrameEnd();
    }

    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.filter.setup(width, height);
        this.outputFilter.setSize(width, height);
        onSizeChanged(width, height);
        // The viewport follows the framebuffer's own size after setup, not the raw arguments.
        GLES20.glViewport(0, 0, this.filter.getWidth(), this.filter.getHeight());
    }

    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.filter = new FramebufferObject();
        // The matrix flag fixed here must agree with the draw call that onDrawFrame picks, which
        // also checks hasMatrix.
        this.outputFilter = new GlFilter(hasMatrix());
        this.outputFilter.prepare();
        onConfigCreated(config);
    }

    protected boolean hasMatrix() {
        return false;
    }

    protected float[] getMatrix() {
        return null;
    }

    protected void onFrameTick(int textureId) {
    }

    protected void onFrameEnd() {
    }

    public abstract void onConfigCreated(EGLConfig eGLConfig);

    public abstract void onFilterReady(FramebufferObject framebuffer);

    public abstract void onSizeChanged(int i, int i2);
}
