/*
 * Builds the gradient list lazily on the first request and then returns that same list on every
 * call; the method is synchronized so two threads cannot fill it twice.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The gradients offered for a text's fill, label and border, in the order the colour list shows
 * them. A text item keeps a label gradient by its index here.
 */
public class GradientPresets {
    private static List<GradientConfig> presets;

    /**
     * The returned list is the shared cache itself, so a change made by one caller is seen by all
     * later ones; a stored index keeps its meaning only while the four add calls keep their order.
     */
    public static synchronized List<GradientConfig> getPresets() {
        if (presets == null) {
            presets = new ArrayList<>();
            add(R.drawable.text_gradient_1, GradientDrawable.Orientation.TL_BR, "#7B4DEA", "#2DDD78");
            add(R.drawable.text_gradient_2, GradientDrawable.Orientation.LEFT_RIGHT, "#FF5946", "#A47EF7");
            add(R.drawable.text_gradient_3, GradientDrawable.Orientation.TOP_BOTTOM, "#FFE700", "#E7465B");
            add(R.drawable.text_gradient_4, GradientDrawable.Orientation.BL_TR, "#2CBDE2", "#FF850C");
        }
        return presets;
    }

    private static void add(int drawableId, GradientDrawable.Orientation orientation, String start, String end) {
        // Each preset pairs a preview drawable with its two parsed colours, start first.
        GradientConfig config = new GradientConfig(orientation, new int[]{Color.parseColor(start), Color.parseColor(end)});
        config.drawableId = drawableId;
        presets.add(config);
    }
}
