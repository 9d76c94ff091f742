/*
 * A ConstraintLayout that cancels the gestures of any bound RecyclerView that is still scrolling
 * whenever a touch passes through its intercept check. bindRecyclerViews stores one main list and
 * a list of CusRecyclerView instances. onInterceptTouchEvent reads their scroll states, sends
 * cancels to the moving ones, and then leaves the intercept decision to ConstraintLayout.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.glitchvideo.edit.addtext.CusRecyclerView;

import java.util.List;

public class CusConstraintLayout extends ConstraintLayout {

    private RecyclerView recyclerView;
    private List<CusRecyclerView> recyclerViews;


    public CusConstraintLayout(Context context) {
        this(context, null);
    }

    public CusConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Both are kept as given; either may be null, and null entries in the list are skipped.
     */
    public void bindRecyclerViews(RecyclerView rv, List<CusRecyclerView> list) {
        recyclerView = rv;
        recyclerViews = list;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("===motion", "===onInterceptTouchEvent");

        boolean isScroll = false;
        // A non-zero getScrollState() on the main RecyclerView, or on any bound list, counts as scrolling.
        if (recyclerView != null && recyclerView.getScrollState() != 0) {
            isScroll = true;
        } else if (recyclerViews != null) {
            for (RecyclerView itemRV : recyclerViews) {
                if (itemRV != null && itemRV.getScrollState() != 0) {
                    isScroll = true;
                    break;
                }
            }
        }
        // Each list with a non-zero getScrollState() receives a synthetic ACTION_CANCEL at the current time.
        // Lists whose getScrollState() is zero are left alone.
        if (isScroll) {
            Log.e("===motion", "===exist scroll");
            // The state is read again for each list, so a list that is still counts only if it is
            // not itself scrolling. The cancel uses coordinates 0,0 and no meta state.
            if (recyclerView != null && recyclerView.getScrollState() != 0) {
                recyclerView.dispatchTouchEvent(MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));
            }
            if (recyclerViews != null) {
                for (RecyclerView itemRV : recyclerViews) {
                    if (itemRV != null && itemRV.getScrollState() != 0) {
                        itemRV.dispatchTouchEvent(MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_CANCEL, 0, 0, 0));
                    }
                }
            }
        } else if (recyclerView != null) {
            Log.e("===motion", "=======intercept");
        }
        // The result always comes from super, so the cancels are only a side effect and do not
        // change interception.
        return super.onInterceptTouchEvent(ev);
    }
}
