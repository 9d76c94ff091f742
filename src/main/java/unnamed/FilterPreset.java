/*
 * Holds one background's fixed drawing values, with the title as the only field that can change
 * after construction. The constructor is package-private, so presets are built only within this
 * package.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

/**
 * One background of the cut screen. type 0 draws the video over a blurred copy of itself (blur
 * patternLevel) or over the pattern image in title, type 1 a solid color, type 2 a gradient from
 * color to secondColor.
 */
public class FilterPreset {
    public final int type;
    public final int patternLevel;
    public final int color;
    public final int secondColor;
    public final GradientDrawable.Orientation gradientStyle;
    /**
     * Not set by the constructor, so it stays null until setTitle is called.
     */
    public String title;

    FilterPreset(int type, int patternLevel, int color, int secondColor, GradientDrawable.Orientation gradientStyle) {
        this.type = type;
        this.patternLevel = patternLevel;
        this.color = color;
        this.secondColor = secondColor;
        this.gradientStyle = gradientStyle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
