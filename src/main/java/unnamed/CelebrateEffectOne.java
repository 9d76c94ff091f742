/*
 * Draws a fixed set of confetti rectangles for a looping particle animation. The constructor takes
 * each bit's column, phase and total turn from a Random with a fixed seed, so every instance shows
 * the same pattern. draw then places every bit for the given cycle fraction, and nothing but the
 * arrays is kept between frames.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obrobex.funnyad.effects.ParticleEffect;
import com.obrobex.funnyad.effects.e;

import java.util.Random;

/**
 * Confetti of the Pro celebration: coloured bits falling from the top and swaying, turning as they
 * fall, one cycle every 3 s.
 */
public class CelebrateEffectOne implements ParticleEffect {
    private static final int COUNT = 40;
    private static final int[] COLORS = {0xFFFF2B64, 0xFFFFD600, 0xFF00E5FF, 0xFF76FF03, Color.WHITE};
    private final float[] startX = new float[COUNT];
    private final float[] delay = new float[COUNT];
    private final float[] spin = new float[COUNT];
    private final float size;

    public CelebrateEffectOne(Context context, e attributes) {
        size = 8 * attributes.density;
        Random random = new Random(1);
        for (int i = 0; i < COUNT; i++) {
            startX[i] = random.nextFloat();
            delay[i] = random.nextFloat();
            // Each bit turns between 180 and 720 degrees over one fall.
            spin[i] = 180 + random.nextFloat() * 540;
        }
    }

    @Override
    public long getDuration() {
        return 3000;
    }

    @Override
    public void draw(Canvas canvas, Rect bounds, Paint paint, float fraction) {
        for (int i = 0; i < COUNT; i++) {
            // Each bit starts at its own point of the cycle, so the fall never stops.
            float t = (fraction + delay[i]) % 1f;
            // Sways up to three sizes either side; adding i shifts each bit's phase, so neighbours
            // don't sway together.
            float x = bounds.left + bounds.width() * startX[i] + (float) Math.sin(t * 2 * Math.PI + i) * size * 3;
            // As t runs from 0 to 1, y goes from one size above the top to one size below the
            // bottom, so bits enter and leave out of view. With bounds 0..1000, size 20 and t 0.5,
            // y is -20 + 1040 × 0.5 = 500.
            float y = bounds.top - size + (bounds.height() + 2 * size) * t;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.save();
            // The save/restore pair keeps each bit's rotation from carrying over to the next bit.
            canvas.rotate(spin[i] * t, x, y);
            // A rectangle size wide and size/2 high, centred on (x, y).
            canvas.drawRect(x - size / 2, y - size / 4, x + size / 2, y + size / 4, paint);
            canvas.restore();
        }
    }
}
