package unnamed;

import android.graphics.Rect;

import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

/**
 * 描述：操作图形项回调
 */

public interface GraphicsItemCallback extends Callback<TextPresenter> {

    /**
     * True in the default entry mode (1), where a new item that is cancelled is removed.
     */
    boolean isDefaultEntryMode();

    void setApplyEnabled(boolean enabled);

    void showTextEditor(TextItem item);

    /**
     * The area a new text item is laid out in.
     */
    Rect getCanvasRect();

    /**
     * An item shown through showTextEditor was taken off the canvas again.
     */
    void onTextItemRemoved(TextItem item);
}
