/*
 * Draws rising, growing and fading circles for a looping particle animation. Each circle's column
 * and phase come from a Random with a fixed seed, so the pattern is the same on every run.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.ParticleEffect;
import com.obrobex.funnyad.effects.e;

import java.util.Random;

/**
 * Sparkles of the Pro celebration: bubbles rising from the bottom, growing and fading out, one
 * cycle every 4 s.
 */
public class CelebrateEffectTwo implements ParticleEffect {
    private static final int COUNT = 24;
    private final float[] startX = new float[COUNT];
    private final float[] delay = new float[COUNT];
    private final float radius;

    public CelebrateEffectTwo(Context context, e attributes) {
        radius = 6 * attributes.density;
        Random random = new Random(2);
        for (int i = 0; i < COUNT; i++) {
            startX[i] = random.nextFloat();
            delay[i] = random.nextFloat();
        }
    }

    @Override
    public long getDuration() {
        return 4000;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        for (int i = 0; i < COUNT; i++) {
            // Each bubble has its own phase, so some are always on the way up.
            float t = (fraction + delay[i]) % 1f;
            float x = bounds.left + bounds.width() * startX[i];
            float y = bounds.bottom - bounds.height() * t;
            paint.setColor(0xFFFFD600);
            // Alpha falls from 255 at the bottom to 0 at the top while the radius grows from 0.5
            // to 1.5 times radius. At t 0.5 a bubble is at mid-height, with alpha 127 and radius
            // equal to radius.
            paint.setAlpha((int) (255 * (1 - t)));
            canvas.drawCircle(x, y, radius * (0.5f + t), paint);
        }
        // Full alpha is restored for the next user of the shared paint.
        paint.setAlpha(255);
    }
}
