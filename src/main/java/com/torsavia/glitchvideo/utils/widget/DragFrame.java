/*
 * A frame that floats under the finger as a drag preview, fed by MotionEvents passed to
 * handleTouch. It stays hidden until a move lands at least 70 pixels from the configured start
 * offset, then shows itself and reports onShow. From then on each move centres it on the finger
 * and reports onDragDown or onDragUp against dragThresholdY. Up hides it and reports onRelease
 * with the last direction.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import unnamed.DensityUtils;
import unnamed.TextureUtils;

public class DragFrame extends FrameLayout {
    private float startX;
    private float startY;
    /**
     * When true, the first threshold crossing only clears this flag, so showing waits for the next
     * move past the threshold.
     */
    private boolean skipShow;
    private float dragThresholdY;
    private boolean draggingDown;
    private OnDragListener listener;

    /**
     * 0 while the frame is not shown for this gesture; it becomes 1 on the first qualifying move
     * and gates translation by the finger.
     */
    private int dragState;
    private int screenWidth;
    /**
     * Counts downs and is never reset in this class, so every down after the first takes the
     * release path below.
     */
    private int touchDownCount;

    public DragFrame(Context context) {
        super(context);
        screenWidth = TextureUtils.getScreenWidth(context);
    }

    public void setSkipShow(boolean skipShow) {
        this.skipShow = skipShow;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setDragThresholdY(float dragThresholdY) {
        this.dragThresholdY = dragThresholdY;
    }

    public DragFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = TextureUtils.getScreenWidth(context);
    }

    public DragFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = TextureUtils.getScreenWidth(context);
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownCount++;
                if (listener != null) {
                    listener.onTouchDown();
                }
                // A repeated down hides the frame and reports a release with the current direction
                // instead of starting a drag; returning false tells the caller the event was not
                // consumed.
                if (touchDownCount > 1) {
                    setVisibility(GONE);
                    dragState = 0;
                    if (listener != null) {
                        listener.onRelease(draggingDown);
                    }
                    return false;
                }
                event.getX();
                event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets are the touch point relative to the frame's centre, with x first shifted
                // by screenWidth minus the frame width in right-to-left layouts. For a 200x100
                // frame, a touch at (150, 80) gives offsetX 50 and offsetY 30, which with start
                // offsets of 0 stays under the 70-pixel threshold.
                float offsetY = event.getY() - getHeight() / 2f;
                float offsetX = DensityUtils.isRtl(getContext()) ? event.getX() - screenWidth + getWidth() : event.getX();
                offsetX = offsetX - getWidth() / 2f;
                if (Math.abs(offsetX - startX) >= 70f || Math.abs(offsetY - startY) >= 70f) {
                    if (!skipShow && dragState == 0) {
                        dragState++;
                        setVisibility(VISIBLE);
                        if (listener != null) {
                            listener.onShow();
                        }
                    }
                    skipShow = false;
                }
                if (dragState > 0) {
                    setTranslationX(offsetX);
                    setTranslationY(offsetY);

                    // With dragThresholdY 200, offsetY 250 counts as dragging down and 150 as up;
                    // the flag is what onRelease later receives.
                    if (offsetY > dragThresholdY) {
                        draggingDown = true;
                        if (listener != null) {
                            listener.onDragDown(offsetY);
                        }
                    } else {
                        draggingDown = false;
                        if (listener != null) {
                            listener.onDragUp(offsetY);
                        }
                    }
                } else {
                    // Until the frame is shown it is pinned at the start offset rather than
                    // following the finger.
                    setTranslationX(startX);
                    setTranslationY(startY);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets state without hiding the frame or telling the listener.
                dragState = 0;
                draggingDown = false;
                break;
            case MotionEvent.ACTION_UP:
                setVisibility(GONE);
                dragState = 0;
                if (listener != null) {
                    listener.onRelease(draggingDown);
                }
                draggingDown = false;
                return false;
            default:
                break;
        }
        return true;
    }

    public interface OnDragListener {
        void onDragDown(float y);

        void onDragUp(float y);

        void onTouchDown();

        void onShow();

        void onRelease(boolean draggingDown);
    }
}
