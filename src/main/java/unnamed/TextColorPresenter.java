/*
 * Applies color, gradient, opacity and stroke choices to the selected TextItem, then asks the view
 * to refresh. The type argument picks the target: 1 the text, 2 the background, 3 the border,
 * except that type 3 in applyTextShadow sets the stroke width. Nothing happens when no text item
 * is selected, while an unknown type still triggers the refresh.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

import java.util.List;

public class TextColorPresenter extends BasePresenter<TextColorView> {

    @Override
    public String getTag() {
        return "TextColorPresenter";
    }

    /**
     * adjust goes to the matching custom-color flag. For type 2, a fixed-layout item is also
     * switched to style 2 and its layouts are refreshed.
     */
    public void applyTextOption(int color, int type, boolean adjust) {
        final TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem instanceof TextItem) {
            if (type == 1) {
                textItem.setCustomTextColor(adjust);
                textItem.resetTextColor(color);
            } else if (type == 2) {
                textItem.setCustomBgColor(adjust);
                textItem.setBackgroundColor(color);
                if (textItem.isFixedLayout()) {
                    textItem.setStyle(2);
                    textItem.refreshLayouts();
                }
            } else if (type == 3) {
                textItem.setCustomBorderColor(adjust);
                textItem.setBgTextColor(color);
            }

            view.refresh(1);
        }

    }

    /**
     * For type 2, pos must be a drawable resource id, and it is also matched against the preset
     * gradient ids to find the preset index and colors.
     */
    public void applyTextBackground(Context context, int pos, int type, float angle) {
        final TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem instanceof TextItem) {
            if (type == 1) {
                textItem.setTextGradient(pos, angle);
                textItem.setCustomTextColor(false);
            } else if (type == 2) {
                if (textItem.isFixedLayout()) {
                    textItem.setStyle(2);
                    textItem.refreshLayouts();
                }

                Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, pos);
                // An unknown resource id returns before any background or refresh change, though a
                // fixed-layout item has already been switched to style 2.
                if (drawable == null) {
                    Logger2.warn("TextColorPanelPresenter", "onSelectedGradientChanged failed: drawable == null");
                    return;
                }

                List<GradientConfig> gradients = GradientPresets.getPresets();
                for (int i = 0; i < gradients.size(); ++i) {
                    GradientConfig gradient = (GradientConfig) gradients.get(i);
                    if (gradient == null || gradient.getId() != pos) {
                        continue;
                    }
                    textItem.setGradientPosition(i);

                    // The resource drawable only checks pos. A matching preset's background is
                    // rebuilt from its colors, with its orientation rotated by angle, and gets the
                    // item's corner radius. With no matching preset, the resource drawable itself
                    // is set.
                    drawable = null;
                    GradientDrawable.Orientation orientation = GradientOrientationUtils.rotateOrientation(gradient.getOrientation(), angle);
                    int[] colors = gradient.getColors();
                    if (orientation != null && colors != null && colors.length > 0) {
                        drawable = new GradientDrawable(orientation, colors);
                    }

                    if (drawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) drawable;
                        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        gradientDrawable.setCornerRadius(textItem.getDrawableCornerRadius());
                    }
                    break;
                }

                textItem.setDrawable(drawable);
                textItem.setLabelGradientRotation(angle);
                textItem.setCustomBgColor(false);

            } else if (type == 3) {
                textItem.setBorderGradient(pos, angle);
                textItem.setCustomBorderColor(false);
            }

            view.refresh(1);
        }
    }

    /**
     * p goes unchanged to the text opacity, background opacity or stroke width setter.
     */
    public void applyTextShadow(int p, int type) {
        final TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem instanceof TextItem) {
            if (type == 1) {
                textItem.setTextOpacityProgress(p);
            } else if (type == 2) {
                textItem.setBgOpacityProgress(p);
            } else if (type == 3) {
                textItem.setStrokeWidthProgress(p);
            }

            view.refresh(1);
        }
    }
}
