/*
 * Receives the movements a MultiTouchDetector finds; each call carries the MotionEvent behind it,
 * and scale and rotate calls also get the gesture's focus point.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Drags, pinches and two-finger turns found by a MultiTouchDetector.
 */
public interface GestureListener {
    void onDrag(MotionEvent event, float dx, float dy);

    void onScale(MotionEvent event, float scaleFactor, float focusX, float focusY);

    /**
     * degrees is the turn since the last call, totalDegrees since the two fingers went down.
     */
    void onRotate(MotionEvent event, float degrees, float focusX, float focusY, float totalDegrees);
}
