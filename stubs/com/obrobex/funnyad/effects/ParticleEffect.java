// Stand-in for the ad SDK's particle-effect type (the maker's own SDK, not served; its real name
// is unknown): what one animator `c` of a ParticlesView draws. The app's CelebrateEffectOne and
// CelebrateEffectTwo implement it.
package com.obrobex.funnyad.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ParticleEffect {
    /** Length of one cycle in ms. */
    long getDuration();

    /** Draws the particles inside bounds at fraction (0..1) of the cycle. */
    void draw(Canvas canvas, Rect bounds, Paint paint, float fraction);
}
