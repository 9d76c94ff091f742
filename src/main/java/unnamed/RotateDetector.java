/*
 * Every touch event goes to two inner detectors and then to the base class, with currentEvent set
 * first so their callbacks can pass the event on. The platform ScaleGestureDetector drives
 * listener.onScale. The ScaleGesture instance drives listener.onRotate, summing its step values in
 * totalTurn until the gesture ends, and also forwards to an optional second listener.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The editor's gesture detector: one-finger drags (from its bases), pinches reported as onScale
 * and two-finger turns reported to the ScaleGesture listener and as onRotate.
 */
public class RotateDetector extends MultiPointerDetector {
    private final ScaleGestureDetector pinchDetector;
    private final ScaleGesture turnDetector = new ScaleGesture();
    /**
     * Set at the start of onTouchEvent so both inner callbacks, which fire during that call,
     * report the event that caused them.
     */
    private MotionEvent currentEvent;
    private ScaleGesture.Listener turnListener;
    private float totalTurn;

    public RotateDetector(Context context) {
        super(context);
        pinchDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped; returning false tells the platform detector
                // the step was not handled, so movement keeps accumulating until a finite factor
                // is.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (listener != null) {
                    listener.onScale(currentEvent, factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
        turnDetector.setListener(new ScaleGesture.Listener() {
            @Override
            public boolean onScale(ScaleGesture detector) {
                // Summed across steps: steps of 2, 3 and -1 give running totals of 2, 5 and 4,
                // each passed as the last onRotate argument.
                totalTurn += detector.getScaleFactor();
                if (listener != null) {
                    listener.onRotate(currentEvent, detector.getScaleFactor(), detector.getFocusX(),
                            detector.getFocusY(), totalTurn);
                }
                // With no extra listener the step counts as handled; otherwise that listener
                // decides.
                return turnListener == null || turnListener.onScale(detector);
            }

            @Override
            public void onScaleEnd(ScaleGesture detector) {
                // Reset at the end so the next turn counts from zero.
                totalTurn = 0;
                if (turnListener != null) {
                    turnListener.onScaleEnd(detector);
                }
            }
        });
    }

    /**
     * Fingers needed before a turn is followed.
     */
    public void initialize(int pointerCount) {
        turnDetector.setPointerCount(pointerCount);
    }

    public void setScaleGestureListener(ScaleGesture.Listener listener) {
        turnListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        currentEvent = motionEvent;
        // Both inner detectors see every event, whatever the other returns, before the base class
        // handles it.
        pinchDetector.onTouchEvent(motionEvent);
        turnDetector.onTouchEvent(motionEvent);
        return super.onTouchEvent(motionEvent);
    }
}
