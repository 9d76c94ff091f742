// Stand-in for the ad SDK's ParticlesView (the maker's own SDK, not served): a plain View that
// runs a list of animators and draws the particle animators `c` among them on every frame.
// a(list) sets the animators, b() starts them, c() stops them, a() releases them.
package com.obrobex.funnyad.effects;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ParticlesView extends View {
    private final List<ValueAnimator> animators = new ArrayList<>();
    private final ValueAnimator.AnimatorUpdateListener redraw = animation -> postInvalidateOnAnimation();

    public ParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(List<ValueAnimator> list) {
        a();
        animators.addAll(list);
    }

    public void b() {
        for (ValueAnimator animator : animators) {
            animator.addUpdateListener(redraw);
            animator.start();
        }
    }

    public void c() {
        for (ValueAnimator animator : animators) {
            animator.removeUpdateListener(redraw);
            animator.cancel();
        }
    }

    public void a() {
        c();
        animators.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ValueAnimator animator : animators) {
            if (animator instanceof c && animator.isStarted()) {
                ((c) animator).draw(canvas);
            }
        }
    }
}
