/*
 * Routes a moved slider's value to the matching setter on the currently selected text item, then
 * asks the view to redraw with flag 1.
 */
package unnamed;

import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Applies the layout sliders to the selected text item: letter spacing, shadow blur, line
 * spacing and shadow offset. Without a selected text item nothing changes.
 */
public class TextAdjustPresenter extends BasePresenter<TextAdjustView> {

    @Override
    public String getTag() {
        return "TextAdjustPresenter";
    }

    /**
     * seekBarId tells which slider moved.
     */
    public void applyProgress(int seekBarId, int progress) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem == null) {
            return;
        }
        // An id that matches none of the four branches changes nothing but still triggers the
        // redraw.
        if (seekBarId == R.id.h5) {
            textItem.setLetterSpacingProgress(progress);
        } else if (seekBarId == R.id.ic) {
            textItem.setDegreeProgress(progress);
        } else if (seekBarId == R.id.nz) {
            textItem.setSpacingMultProgress(progress);
        } else if (seekBarId == R.id.th) {
            textItem.setShadowProgress(progress);
        }
        view.refresh(1);
    }
}
