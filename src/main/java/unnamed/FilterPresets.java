/*
 * Fills one fixed array of backgrounds once, when the class loads, in index order: the pattern
 * entry, five blur levels, 51 solid colours and 16 gradients, 73 in all. PRESETS is the same array
 * under a second name, so a change through either name shows in both.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * The backgrounds by background index: 0 the pattern image, 1 to 5 the blur levels, 6 to 56 the
 * solid colors of the first palette, 57 on the gradients of the second. DEFAULT is blur level 2,
 * index 2, the background a new video starts with.
 */
public class FilterPresets {
    public static final int FIRST_COLOR = 6;
    public static final int FIRST_GRADIENT = 57;

    private static final int[][] GRADIENTS = {
            {0xFFFF2B64, 0xFFFFC107}, {0xFF3F51B5, 0xFF00BCD4}, {0xFF8E24AA, 0xFFFF4081},
            {0xFF00C853, 0xFF1DE9B6}, {0xFFFF6F00, 0xFFD50000}, {0xFF212121, 0xFF9E9E9E},
            {0xFF1A237E, 0xFFE040FB}, {0xFFFFEB3B, 0xFF4CAF50}, {0xFF0D47A1, 0xFF000000},
            {0xFFF8BBD0, 0xFFB3E5FC}, {0xFF4A148C, 0xFF880E4F}, {0xFF00E5FF, 0xFF76FF03},
            {0xFFFF8A80, 0xFFFFFF8D}, {0xFF3E2723, 0xFFFF9800}, {0xFF006064, 0xFF69F0AE},
            {0xFFE91E63, 0xFF673AB7},
    };
    private static final GradientDrawable.Orientation[] ORIENTATIONS = {
            GradientDrawable.Orientation.TOP_BOTTOM, GradientDrawable.Orientation.LEFT_RIGHT,
            GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.BL_TR,
    };

    /**
     * FIRST_GRADIENT plus the 16 gradient pairs gives 73 slots, and the static block fills every
     * one.
     */
    public static final FilterPreset[] FILTERS = new FilterPreset[FIRST_GRADIENT + GRADIENTS.length];
    public static final FilterPreset[] PRESETS = FILTERS;

    static {
        // Type 0 at blur level 0 stands for the pattern image, not for a blur.
        FILTERS[0] = new FilterPreset(0, 0, 0, 0, null);
        for (int i = 1; i < FIRST_COLOR; i++) {
            FILTERS[i] = new FilterPreset(0, i, 0, 0, null);
        }
        // White, black and three greys, then 12 hues at four brightness levels.
        int[] greys = {0xFFFFFFFF, 0xFF000000, 0xFF424242, 0xFF9E9E9E, 0xFFE0E0E0};
        for (int i = 0; i < greys.length; i++) {
            // Solid entries repeat their colour as secondColor, so both colour fields hold the
            // same value.
            FILTERS[FIRST_COLOR + i] = new FilterPreset(1, 0, greys[i], greys[i], null);
        }
        for (int i = FIRST_COLOR + greys.length; i < FIRST_GRADIENT; i++) {
            int n = i - FIRST_COLOR - greys.length;
            // Hue steps 30 degrees over 12 entries, then brightness drops 0.2 per row. Index 30
            // gives n 19, hue 7 × 30 = 210 and value 1 − 1 × 0.2 = 0.8. The 46 entries fill three
            // rows of 12 and ten entries of a fourth row at value 0.4.
            int color = Color.HSVToColor(new float[]{n % 12 * 30f, 0.8f, 1f - n / 12 * 0.2f});
            FILTERS[i] = new FilterPreset(1, 0, color, color, null);
        }
        for (int i = 0; i < GRADIENTS.length; i++) {
            // Orientations cycle through the four in order, so gradient 5 (index 62) is LEFT_RIGHT
            // again.
            FILTERS[FIRST_GRADIENT + i] = new FilterPreset(2, 0, GRADIENTS[i][0], GRADIENTS[i][1],
                    ORIENTATIONS[i % ORIENTATIONS.length]);
        }
    }

    /**
     * Declared after the static block, so it reads FILTERS[2] once the block has filled it; static
     * initialisers run in textual order.
     */
    public static final FilterPreset DEFAULT = FILTERS[2];
}
