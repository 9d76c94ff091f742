/*
 * Image cell of a grid that routes touches to a scale detector and a gesture detector. A single
 * tap is forwarded to the listener given to setOnClickListener, and scroll gestures move the
 * view's scroll offset while scroll bounds exist. Size changes schedule a reset back to a
 * center-cropped image with no custom matrix. The pendingUpdate flag links onSizeChanged, setItem
 * and reset, so a posted reset runs only while an update is still outstanding.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.core.view.GestureDetectorCompat;

public class GridItemView extends ImageView {

    private EmptyItem item;
    private OnClickListener clickListener;
    private ScrollBounds scrollBounds;
    /**
     * Starts true, so the reset posted after the first layout runs; reset clears it.
     */
    private boolean pendingUpdate = true;

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat touchHelper;
    private Rect clipRect;

    public GridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipRect != null) {
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing up from zero does not set the flag, so only later resizes mark a fresh
        // update.
        if (oldw != 0 && oldh != 0) {
            pendingUpdate = true;
        }
        // Posted to the message queue so the reset runs after the current layout pass instead of
        // inside onSizeChanged.
        new Handler().post(() -> {
            if (pendingUpdate) {
                setItem(null);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // The scale detector only sees events while scroll bounds exist, but the gesture detector
        // sees every event. The two results are ORed, so either detector can claim the event.
        if (scrollBounds != null) {
            flag = scaleDetector.onTouchEvent(ev);
        }
        flag |= touchHelper.onTouchEvent(ev);
        return flag;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (scrollBounds != null) {
            // scroll bounds are never set, so bounded scrolling fails here
            throw new NullPointerException();
        }

        super.scrollTo(x, y);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is kept here instead of being passed to View, so taps reach it only through
        // onSingleTapUp in the gesture detector.
        clickListener = l;
    }

    private void initDetectors(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false when there are no bounds makes the detector ignore the gesture,
                // so onScale is not reached.
                return scrollBounds != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // the item is never set, so scaling fails here
                throw new NullPointerException();
            }
        });

        touchHelper = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onClick(GridItemView.this);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // Claiming the down event is what lets the later tap and scroll callbacks arrive.
                // With no listener and no bounds, the touch is left to other views.
                return clickListener != null || scrollBounds != null;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollBounds != null) {
                    // Scroll distances are the change since the previous event, so adding them to
                    // the current offset gives the new position. The raw View offsets are read
                    // through super.
                    final float sx = GridItemView.super.getScrollX();
                    final float sy = GridItemView.super.getScrollY();
                    scrollTo((int)(sx + distanceX), (int)(sy + distanceY));
                }
                return true;
            }
        });
    }

    /**
     * Drops the scroll bounds and any custom matrix, goes back to center-crop scaling, then marks
     * the pending update as handled.
     */
    private void reset() {
        scrollBounds = null;
        setImageMatrix(null);
        setScaleType(ScaleType.CENTER_CROP);
        pendingUpdate = false;
    }

    private  static class ScrollBounds {
        static final ScrollBounds DEFAULT = new ScrollBounds();
        int maxX;
        int maxY;
    }

    public GridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors(context);
    }

    /**
     * Only whether the argument is null matters here. A non-null item always forces a reset, while
     * null resets only when an update is pending, which is how the callback posted by
     * onSizeChanged uses it.
     */
    public void setItem(EmptyItem item) {
        if (item != null) {
            pendingUpdate = true;
            reset();
        } else if (pendingUpdate){
            reset();
        }
    }
}
