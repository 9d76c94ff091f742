/*
 * A callback contract only; implementers receive the width and height as two ints on each resize.
 */
package unnamed;

/**
 * Told the preview view's size each time the ratio or rotation resizes it.
 */
public interface RenderSizeReceiver extends AspectRatioSurfaceController.RenderSizeListener {
    void onRenderSizeChanged(int width, int height);
}
