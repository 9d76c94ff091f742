/*
 * Keeps one active pointer during multi-touch so coordinates come from that finger only.
 * onTouchEvent updates the active pointer id from the action, converts it to an index, and only
 * then hands the event to the base class. getEventX and getEventY read the pointer at that index.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerDetector extends BaseTouchDetector {
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public MultiPointerDetector(Context context) {
        super(context);
    }

    @Override
    float getEventX(MotionEvent motionEvent) {
        // An index of -1 from findPointerIndex makes getX(int) throw, so the first pointer's X is
        // used instead.
        try {
            return motionEvent.getX(activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getX();
        }
    }

    @Override
    float getEventY(MotionEvent motionEvent) {
        try {
            return motionEvent.getY(activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                activePointerId = motionEvent.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                int sdkInt = Build.VERSION.SDK_INT;
                // Index of the pointer that lifted, taken from the pointer bits of the action.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int newPointerIndex;
                if (motionEvent.getPointerId(pointerIndex) == activePointerId) {
                    // If the active pointer lifted, the other of the first two pointers takes
                    // over, e.g. index 0 up gives index 1, and eventX and eventY are set to its
                    // position.
                    newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = motionEvent.getPointerId(newPointerIndex);
                    eventX = motionEvent.getX(newPointerIndex);
                    eventY = motionEvent.getY(newPointerIndex);
                }
                break;
            }
        }
        // With no active pointer, id 0 is looked up; if it is absent, the index becomes -1 and the
        // getters fall back.
        final int currentPointerId = activePointerId == -1 ? 0 : activePointerId;
        activePointerIndex = motionEvent.findPointerIndex(currentPointerId);
        super.onTouchEvent(motionEvent);

        return true;
    }
}
