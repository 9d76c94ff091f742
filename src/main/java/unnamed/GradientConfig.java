/*
 * Background item describing a gradient by orientation and color array; the array is kept and
 * returned as passed, not copied.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable;

public class GradientConfig extends BackgroundItem {

    private GradientDrawable.Orientation orientation;
    private int[] colors;

    public GradientConfig(GradientDrawable.Orientation orientation, int[] colors) {
        this.orientation = orientation;
        this.colors = colors;
    }

    public int[] getColors() {
        return colors;
    }

    public GradientDrawable.Orientation getOrientation() {
        return orientation;
    }
}
