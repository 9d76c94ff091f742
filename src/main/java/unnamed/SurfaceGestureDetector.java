/*
 * Turns raw touches on one view into pan and pinch callbacks and reports when a gesture begins and
 * ends. onTouch feeds every event to both platform detectors, whose listeners report movement and
 * flip the shared active flag through setActive. The first event of a gesture also cancels the
 * view's own touch handling, and UP or CANCEL ends the gesture.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Pan and pinch on the preview. A pan reports the move as a share of the view, doubled (the view
 * spans 2 units each way), with the signs of a scroll distance: a drag right or down gives
 * negative values. A pinch reports the factor of each step. Once a pan or pinch starts, the view
 * itself gets a cancel, so no click follows.
 */
public class SurfaceGestureDetector implements View.OnTouchListener {

    public interface Callback {
        void onTranslate(float dx, float dy);

        void onScale(float factor);

        void onGestureStateChanged(boolean active);
    }

    private final View view;
    private final Callback callback;
    private final GestureDetector panDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * True from the first pan or pinch step until the next UP or CANCEL; changed only through
     * setActive, so the callback hears each transition once.
     */
    private boolean active;

    public SurfaceGestureDetector(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
        panDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A second finger or a running pinch suppresses panning, so a pinch does not also
                // move the image; scaleDetector is already assigned here because events only
                // arrive after construction.
                if (e2.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return false;
                }
                setActive(true);
                // Math.max(1, ...) avoids dividing by zero before layout. Example: width 1080 and
                // a 108 px drag right give distanceX -108, so dx = 2 * -108 / 1080 = -0.2.
                SurfaceGestureDetector.this.callback.onTranslate(2 * distanceX / Math.max(1, view.getWidth()),
                        2 * distanceY / Math.max(1, view.getHeight()));
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setActive(true);
                SurfaceGestureDetector.this.callback.onScale(detector.getScaleFactor());
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    private void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            callback.onGestureStateChanged(active);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean wasActive = active;
        // Scale goes first so isInProgress is current when the pan detector's onScroll checks it.
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        if (active && !wasActive) {
            // Until now this listener returned false, so the view handled the press itself; a
            // copied event set to ACTION_CANCEL clears its pressed state so no click fires. The
            // copy is recycled as obtain requires.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            v.onTouchEvent(cancel);
            cancel.recycle();
        }
        int action = event.getActionMasked();
        // Includes wasActive so the UP that ends a gesture is still consumed and never reaches the
        // view after its cancel.
        boolean consumed = active || wasActive;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setActive(false);
        }
        return consumed;
    }
}
