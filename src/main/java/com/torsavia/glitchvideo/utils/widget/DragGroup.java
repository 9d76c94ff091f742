/*
 * Routes all touches to a DragFrame child: onLayout keeps the last DragFrame found among the
 * children, and dispatchTouchEvent passes each event to that frame's onTouchEvent and reports it
 * consumed, so other children never see touches. A layout that finds a DragFrame has to happen
 * before the first touch arrives.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DragGroup extends FrameLayout {

    public DragGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private DragFrame dragFrame;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DragFrame) {
                dragFrame = (DragFrame) getChildAt(i);
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        dragFrame.onTouchEvent(ev);
        return true;
    }
}
