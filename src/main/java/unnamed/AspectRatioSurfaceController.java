/*
 * Wraps a GLSurfaceView and its VideoRenderer2. Parameter changes are forwarded to the renderer on
 * the GL thread through queueEvent. The view's layout size is refitted to a target aspect ratio
 * inside the parent's padded area. setVideoSize must arrive before any relayout: until then,
 * setRotation and setScaleMode only record their arguments, and the first video size replays them.
 * After each relayout, the new size is reported to the size listener.
 */
package unnamed;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;

import com.torsavia.videocore.filter.BaseFilter;

class AspectRatioSurfaceController implements FilterParamListener {
    private final RenderSizeListener sizeListener;
    private final VideoRenderer2 renderer;
    private GLSurfaceView surfaceView;

    private TrackFormatSpec scaleMode = ScaleMode.DEFAULT;
    /**
     * A negative value means no video size has arrived yet. Until then, setRotation and
     * setScaleMode only store their arguments and return early.
     */
    private float videoAspect = -1;
    private int rotation = 0;

    AspectRatioSurfaceController(GLSurfaceView view, SurfaceSizeSource sizeSource, RenderSizeListener sizeListener) {
        surfaceView = view;
        this.sizeListener = sizeListener;
        renderer = new VideoRenderer2(new VideoRenderer2.RendererHost() {
            @Override
            public void requestRender() {
                view.requestRender();
            }

            @Override
            public void setSurface(Surface surface) {
                sizeSource.setSurface(surface);
            }
        });
        view.setEGLContextFactory(new ScratchBuffer());
        // The EGL context factory and config chooser must be set before setRenderer, because
        // GLSurfaceView rejects them once a renderer exists.
        view.setEGLConfigChooser(new EglConfigChooser(false, 2));
        view.setRenderer(renderer);
    }

    /**
     * The argument is a width/height ratio. Example: a 1000x500 parent (ratio 2) with ratio 1.5
     * takes the middle branch, giving 750x500, which fits the parent's height.
     */
    private void applyAspectRatio(float width) {
        int parentWidth = ((ViewGroup)surfaceView.getParent()).getWidth() - ((ViewGroup)surfaceView.getParent()).getPaddingLeft() - ((ViewGroup)surfaceView.getParent()).getPaddingRight();
        int parentHeight = ((ViewGroup)surfaceView.getParent()).getHeight() - ((ViewGroup)surfaceView.getParent()).getPaddingTop() - ((ViewGroup)surfaceView.getParent()).getPaddingBottom();
        float parentAspect = (float) parentWidth / parentHeight;
        ViewGroup.LayoutParams sizeParams = surfaceView.getLayoutParams();
        if (width > parentAspect) {
            sizeParams.width = parentWidth;
            sizeParams.height = Math.round(parentWidth / width);
        } else if (width < parentAspect) {
            sizeParams.width = Math.round(parentHeight * width);
            sizeParams.height = parentHeight;
        } else {
            sizeParams.width = parentWidth;
            sizeParams.height = parentHeight;
        }
        // The listener must also be a RenderSizeReceiver, or the cast after this line throws.
        surfaceView.setLayoutParams(sizeParams);
        ((RenderSizeReceiver) sizeListener).onRenderSizeChanged(sizeParams.width, sizeParams.height);
    }

    public void setRenderCallback(VideoRenderer2.BitmapListener callback) {
        if (renderer != null) {
            renderer.setBitmapListener(callback);
        }
    }

    void requestRender() {
        renderer.releaseAll();
    }

    void pause() {
        surfaceView.onPause();
        renderer.releaseFilters();
    }

    void resume() {
        surfaceView.onResume();
    }

    @Override
    public void applyFilter(BaseFilter filter) {
        surfaceView.queueEvent(() -> renderer.setCustomFilter(filter));
    }

    public float getProgress() {
        return renderer.getAspectRatio();
    }

    @Override
    public void setRotation(int index) {
        rotation = index;
        if (videoAspect < 0) {
            return;
        }
        // Only a change between even and odd quarter turns swaps width and height. Going from 0 to
        // 180 keeps the layout; going from 0 to 270 inverts the ratio.
        boolean rotationChanged = renderer.getRotation() % 180 != index % 180;
        if (rotationChanged) {
            // Only the default mode follows the video's own ratio. Other modes have a fixed ratio
            // that rotation does not change.
            if (scaleMode == ScaleMode.DEFAULT) {
                applyAspectRatio(index % 180 == 90 ? 1f / videoAspect : videoAspect);
            }
        }
        // The layout is refitted on the UI side first, then the renderer's rotation is updated on
        // the GL thread.
        surfaceView.queueEvent(() -> renderer.setRotation(index));
    }

    @Override
    public void setScaleMode(TrackFormatSpec mode) {
        scaleMode = mode;
        if (videoAspect < 0) {
            return;
        }
        float width = videoAspect;
        if (mode == ScaleMode.DEFAULT) {
            if (rotation % 180 == 90) {
                width = 1f / width;
            }
        } else {
            // Non-default modes take their ratio from the mode's own fields. For example, 16 and 9
            // give about 1.78.
            width = (float)mode.bitrate / mode.sampleRate;
        }
        applyAspectRatio(width);
    }

    @Override
    public void setTranslation(float x, float y) {
        surfaceView.queueEvent(() -> renderer.setOffset(x, y));
    }

    @Override
    public void setAlpha(float alpha) {
        Log.e("scale", "scale:" + alpha);
        surfaceView.queueEvent(() -> renderer.setZoom(alpha));
    }

    @Override
    public void setColor(int color) {
        // color indexes FilterPresets.FILTERS and must be in range. An out-of-range index would
        // throw on the GL thread.
        surfaceView.queueEvent(() -> renderer.setFilterMode(FilterPresets.FILTERS[color]));
    }

    @Override
    public void setLabel(String pattern) {
        surfaceView.queueEvent(() -> renderer.setPatternPath(pattern));
    }

    @Override
    public void clear() {
        // Offset and zoom are reset in one queued event, so no frame is drawn with only one of
        // them reset.
        surfaceView.queueEvent(() -> {
            renderer.setOffset(0, 0);
            renderer.setZoom(1);
        });
    }

    void setVideoSize(int width, int height, float scale) {
        // the first known size applies the pending scale mode and rotation
        boolean sizeChanged = videoAspect < 0;
        // Example: 1920x1080 at scale 1 gives 1.778. Only the first call replays the stored mode
        // and rotation; later calls update the renderer but do not relayout.
        videoAspect = (float)width / height * scale;
        if (sizeChanged) {
            setScaleMode(scaleMode);
            if (rotation != 0) {
                setRotation(rotation);
            }
        }
        surfaceView.queueEvent(() -> renderer.setScaleY(videoAspect));
    }

    public void seekTo(long millis) {
        // This call is not queued: the timestamp is set on the caller's thread.
        renderer.setTimestamp(millis);
    }

    interface RenderSizeListener {

    }
}
