/*
 * Turns raw touch events into drag steps. A press records the start point, and moves are ignored
 * until the finger is at least the system touch slop away from it. From then on, each move reports
 * its offset from the last reported point to the listener and then advances that point. Subclasses
 * supply the coordinates read from each event, and lifting or cancelling ends the drag.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Reports one-finger drags once the finger has moved past the touch slop. eventX and eventY are
 * the last position reported; subclasses choose which pointer is followed.
 */
public abstract class BaseTouchDetector implements MultiTouchDetector {
    protected GestureListener listener;
    float eventX;
    float eventY;
    private final float touchSlop;
    private boolean dragging;

    public BaseTouchDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    abstract float getEventX(MotionEvent motionEvent);

    abstract float getEventY(MotionEvent motionEvent);

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eventX = getEventX(motionEvent);
                eventY = getEventY(motionEvent);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = getEventX(motionEvent);
                float y = getEventY(motionEvent);
                float dx = x - eventX;
                float dy = y - eventY;
                if (!dragging) {
                    // Only the first crossing is tested, so once dragging even small moves are
                    // reported. Example: with a slop of 8 px, a move of (6, 8) has length 10, so
                    // dragging starts and onDrag receives (6, 8).
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    if (listener != null) {
                        listener.onDrag(motionEvent, dx, dy);
                    }
                    // The reference point only advances while dragging, so before the slop is
                    // crossed the distance is always measured from the press point, not from the
                    // previous move.
                    eventX = x;
                    eventY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Every event is reported as handled, whatever its action.
        return true;
    }
}
