/*
 * A GLSurfaceView that forwards each touch-down, together with its own pixel size, to one
 * registered TouchListener.
 */
package com.torsavia.videocore.camera.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The camera's preview view. A touch down is reported with the view's size (to focus there).
 */
public class SampleGLView extends GLSurfaceView implements View.OnTouchListener {

    public interface TouchListener {
        void onTouch(MotionEvent event, int width, int height);
    }

    private TouchListener touchListener;

    public SampleGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to itself, so an outside call to setOnTouchListener replaces this and
        // stops the forwarding.
        setOnTouchListener(this);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchListener != null) {
            touchListener.onTouch(event, v.getWidth(), v.getHeight());
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
