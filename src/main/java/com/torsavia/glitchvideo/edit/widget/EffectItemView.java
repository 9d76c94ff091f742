/*
 * A LinearLayout that keeps its own touch listener and hands every event reaching onTouchEvent to
 * it; the listener's return value decides whether the event is consumed.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class EffectItemView extends LinearLayout {

    private OnTouchListener touchListener;

    public EffectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchListener.onTouch(this, event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }
}
