/*
 * Contract for a touch handler that takes MotionEvents one at a time and answers each with a
 * boolean.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Turns touch events into GestureListener calls.
 */
public interface MultiTouchDetector {
    boolean onTouchEvent(MotionEvent event);
}
