// Stand-in for the ad SDK's particle animator `com.obrobex.funnyad.effects.c` (the maker's own
// SDK, not served): a ValueAnimator running 0..1 over its effect's cycle; ParticlesView draws it.
package com.obrobex.funnyad.effects;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.animation.LinearInterpolator;

public class c extends ValueAnimator {
    private final ParticleEffect effect;
    private final Rect bounds;
    private final Paint paint;

    public c(ParticleEffect effect, Rect bounds, Paint paint) {
        this.effect = effect;
        this.bounds = bounds;
        this.paint = paint;
        setFloatValues(0f, 1f);
        setDuration(effect.getDuration());
        setInterpolator(new LinearInterpolator());
    }

    void draw(Canvas canvas) {
        effect.draw(canvas, bounds, paint, getAnimatedFraction());
    }
}
