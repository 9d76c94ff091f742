package unnamed;

import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

/**
 * 描述：操作图形项回调
 */

public interface GraphicsItemCallback extends Callback<GraphicsItemPresenter> {

    /**
     * Editable state is read and written through this pair.
     */
    boolean isEditable();

    void setEditable(boolean editable);

    void onTextItemChanged(TextItem oldItem);
}
