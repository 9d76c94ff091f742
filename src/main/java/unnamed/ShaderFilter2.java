/*
 * A bitmap-backed shader filter that feeds the shader its frame size, playback time and a portrait
 * flag for large frames. seekTo stores the time and setSize stores the frame dimensions; onPreDraw
 * uploads both as uniforms before the base class draws. setFlipped only affects later setSize
 * calls, because the flag is read there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.torsavia.videocore.filter.BitmapFilter;
import com.torsavia.videocore.filter.IdentifiedFilter;
import com.torsavia.videocore.filter.Seekable;

import java.nio.FloatBuffer;

public class ShaderFilter2 extends BitmapFilter implements IdentifiedFilter, Seekable {
    protected float timeSeconds;
    protected int frameWidth;
    protected int frameHeight;
    private boolean largeFrame;
    private boolean flipped;
    private int filterId;
    private String imagePath;
    public ShaderFilter2(int id, String shader, String imagePath, boolean createSurfaceWhenPrepare) {
        super(shader, createSurfaceWhenPrepare);
        this.filterId = id;
        this.imagePath = imagePath;
    }

    @Override
    public void seekTo(long timeMs) {
        // Milliseconds become float seconds; for example, 1500 gives 1.5.
        this.timeSeconds = ((float)timeMs) / 1000.0F;
    }

    @Override
    public void onPreDraw() {
        int frameSize = this.getUniformLocation("inputSize");
        // A negative location means the shader lacks this uniform, so the upload is skipped; the
        // same check guards the other uniforms.
        if (frameSize >= 0) {
            GLES20.glUniform3fv(frameSize, 1, FloatBuffer.wrap(new float[]{(float)this.frameWidth, (float)this.frameHeight, 1.0F}));
        }

        int time = this.getUniformLocation("iTime");
        if (time >= 0) {
            GLES20.glUniform1f(time, this.timeSeconds);
        }

        // Checks orientation after any swap that setSize made.
        if (this.largeFrame && this.frameHeight > this.frameWidth) {
            int s = this.getUniformLocation("iOSMode");
            if (s >= 0) {
                GLES20.glUniform1i(s, 1);
            }
        }

        super.onPreDraw();
    }

    @Override
    protected Bitmap getBitmap() {
        return FilterFactory.loadBitmap(this.imagePath, -1);
    }

    @Override
    public int getId() {
        return this.filterId;
    }

    @Override
    public void setSize(int width, int height) {
        // Only filter id 1 can count as large, and only when its longer side exceeds 1440; for
        // example, 1080x1920 gives true and 1080x1440 gives false.
        this.largeFrame = this.filterId == 1 && Math.max(width, height) > 1440;
        // Whether the dimensions swap depends on one of two DimensionUtils flags, chosen by
        // flipped.
        boolean swap = this.largeFrame && (this.flipped ? DimensionUtils.swapWhenFlipped : DimensionUtils.swapWhenNotFlipped);
        if (swap) {
            this.frameWidth = height;
            this.frameHeight = width;
        } else {
            this.frameWidth = width;
            this.frameHeight = height;
        }

    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
