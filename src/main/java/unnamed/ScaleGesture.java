/*
 * Turns two-finger touch events into turn steps in degrees. onTouchEvent measures the angle of the
 * line from finger 0 to finger 1 and, once a gesture is in progress, reports the change since
 * lastAngle through Listener.onScale. end() then closes the gesture with onScaleEnd. The listener
 * reads the step and the fingers' midpoint through the getters during the callback. lastAngle
 * moves only when the listener accepts a step, so refused small steps add up until one is taken.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Follows the turn of the line between the first two fingers. Despite the name, getScaleFactor
 * is that turn in degrees since the last report, clockwise on screen.
 */
public class ScaleGesture {
    private Listener listener;
    private int pointerCount = 2;
    private boolean inProgress;
    private float lastAngle;
    private float scaleFactor;
    private float focusX;
    private float focusY;

    public abstract static class Listener {
        /**
         * Returns whether the turn was used.
         */
        public abstract boolean onScale(ScaleGesture detector);

        public abstract void onScaleEnd(ScaleGesture detector);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Fingers needed before a turn is followed.
     */
    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Any finger lifting ends the gesture, even when enough fingers remain; the next move then
        // starts a new gesture from a fresh base angle.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < pointerCount) {
            end();
            return false;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // atan2 gives -180..180, and screen y grows downward, so a rising angle is a clockwise
        // turn.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        focusX = (event.getX(0) + event.getX(1)) / 2.0F;
        focusY = (event.getY(0) + event.getY(1)) / 2.0F;
        // The first event only records the base angle and reports nothing, so the listener never
        // sees a jump from no angle.
        if (!inProgress) {
            inProgress = true;
            lastAngle = angle;
            return true;
        }
        // Example: lastAngle 170 and angle -175 give -345, which becomes +15 below.
        float delta = angle - lastAngle;
        // The turn across the +-180 seam is taken the short way round.
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        scaleFactor = delta;
        // Zero steps skip the listener. A refused step keeps lastAngle, so the next delta is still
        // measured from the last accepted angle.
        if (delta != 0 && listener != null && listener.onScale(this)) {
            lastAngle = angle;
        }
        return true;
    }

    private void end() {
        if (inProgress && listener != null) {
            listener.onScaleEnd(this);
        }
        inProgress = false;
        // Cleared so getScaleFactor reads 0 between gestures.
        scaleFactor = 0;
    }
}
