/*
 * Holds a fixed table of pattern effects in one public array; each entry pairs a flag, a drawable
 * resource, a JPEG file name and a number.
 */
package unnamed;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class PatternRegistry {

    /**
     * Twenty-six entries in three name groups: pattern_h1 to pattern_h16, pattern_cw1 to
     * pattern_cw5 and pattern_cloud1 to pattern_cloud5. The first constructor argument is true
     * only for pattern_cw1 and pattern_cloud1. Any index into this array depends on this order,
     * and drawable names do not follow file-name order; for example, pattern_h9 uses a0x while
     * pattern_h10 uses a0j.
     */
    public static final EffectItem[] PATTERNS = {
            new EffectItem(false, R.drawable.a0i, "pattern_h1.jpg", 470731),
            new EffectItem(false, R.drawable.a0q, "pattern_h2.jpg", 374845),
            new EffectItem(false, R.drawable.a0r, "pattern_h3.jpg", 260222),
            new EffectItem(false, R.drawable.a0s, "pattern_h4.jpg", 118651),
            new EffectItem(false, R.drawable.a0t, "pattern_h5.jpg", 114475),
            new EffectItem(false, R.drawable.a0u, "pattern_h6.jpg", 138661),
            new EffectItem(false, R.drawable.a0v, "pattern_h7.jpg", 182715),
            new EffectItem(false, R.drawable.a0w, "pattern_h8.jpg", 113738),
            new EffectItem(false, R.drawable.a0x, "pattern_h9.jpg", 81078),
            new EffectItem(false, R.drawable.a0j, "pattern_h10.jpg", 100655),
            new EffectItem(false, R.drawable.a0k, "pattern_h11.jpg", 403002),
            new EffectItem(false, R.drawable.a0l, "pattern_h12.jpg", 361141),
            new EffectItem(false, R.drawable.a0m, "pattern_h13.jpg", 319264),
            new EffectItem(false, R.drawable.a0n, "pattern_h14.jpg", 570530),
            new EffectItem(false, R.drawable.a0o, "pattern_h15.jpg", 573224),
            new EffectItem(false, R.drawable.a0p, "pattern_h16.jpg", 504592),
            new EffectItem(true, R.drawable.a0d, "pattern_cw1.jpg", 148983),
            new EffectItem(false, R.drawable.a0e, "pattern_cw2.jpg", 231719),
            new EffectItem(false, R.drawable.a0f, "pattern_cw3.jpg", 315212),
            new EffectItem(false, R.drawable.a0g, "pattern_cw4.jpg", 416562),
            new EffectItem(false, R.drawable.a0h, "pattern_cw5.jpg", 396795),
            new EffectItem(true, R.drawable.a09, "pattern_cloud1.jpg", 165509),
            new EffectItem(false, R.drawable.a0_, "pattern_cloud2.jpg", 94113),
            new EffectItem(false, R.drawable.a0a, "pattern_cloud3.jpg", 181546),
            new EffectItem(false, R.drawable.a0b, "pattern_cloud4.jpg", 290076),
            new EffectItem(false, R.drawable.a0c, "pattern_cloud5.jpg", 464056),
    };

}
