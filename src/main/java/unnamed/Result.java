/*
 * Works through shared singletons instead of fields of its own: the canvas rect comes from
 * PhotoGridManager, and the new item goes into ItemHolder. The item is given the canvas size
 * before loading, so loadEmoji has that size to scale against.
 */
package unnamed;

import android.graphics.Rect;
import android.net.Uri;

import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;

/**
 * The sticker panel's presenter: puts a chosen sticker on the canvas.
 */
public class Result extends BaseImagePresenter<ResultListener> {

    @Override
    public String getTag() {
        return "ImageStickerPresenter";
    }

    /**
     * The sticker is sized to 0.35 of the canvas width, placed like any new sticker, selected,
     * and the canvas redrawn. A sticker that cannot be loaded is left out.
     */
    public void addSticker(Uri uri, String name) {
        // A null uri, or isItemReady returning false, ends the call before anything is built.
        if (uri == null || !isItemReady()) {
            return;
        }
        EmojiItem item = new EmojiItem();
        Rect canvas = PhotoGridManager.getCanvasRect();
        item.setWidth(canvas.width());
        item.setHeight(canvas.height());
        if (!item.loadEmoji(uri, 0.35f, name)) {
            return;
        }
        ItemHolder.getInstance().addItem(item);
        ItemUtils.selectItemInHolder(item);
        view.setEditLayoutProgress(1);
    }
}
