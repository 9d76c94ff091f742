/*
 * Applies and removes frames on the image being edited. applyFrame crops the canvas to the frame's
 * aspect ratio, then lays the image into the frame's cells off the main thread. It scales and
 * centres the image through TransformState, then adds the frame picture and its stickers as items.
 * The view is re-enabled whether this succeeds or fails. showFrame reverts to a single cell shaped
 * to the image's own ratio.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.appdata.AppConfig;

import java.util.Arrays;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FramePresenter extends BaseImagePresenter<FrameView> {
    @SuppressLint("CheckResult")
    public void applyFrame(final Rect rect, final StickerPackInfo info) {
        if (info == null) {
            return;
        }
        view.hideEditLayout();
        view.setDragEnabled(false);
        view.setItemViewMenuVisible(false);
        Size2 ratio = info.iconSize;

        final float ratioValue = ratio.getRatio();
        ItemUtils.setSizeRatio(ratioValue);
        ItemUtils.setTextValue(info.name);
        // The crop rect is fitted to the frame's ratio with zero padding and sets the size of
        // every item below.
        final Rect rectCrop = ViewHelper.fitRectToRatio(rect, ratioValue, 0);
        cropHelper.setCropRect(rectCrop, false);
        ObservableFactory.create(e -> {
            ItemUtils.clearStickers();
            GridImageItem item = ItemUtils.getImageItem();
            if (item != null) {
                item.setPositionMode(2);
                item.createLayout(info.image.cells, rectCrop.width(), rectCrop.height(), true);
                item.refreshMatrix();
                GLSurfaceView gpuImageView = view.getGpuImageView();
                if (gpuImageView != null) {

                    RectF tempRect = item.getGridLayout().getBoundsRect();
                    // A negative inset grows the cell bounds by 2 pixels on each side.
                    tempRect.inset(-2, -2);

                    float targetWidth = Math.round(tempRect.width());
                    float targetHeight = Math.round(tempRect.height());
                    float ratioTarget = targetWidth / targetHeight;

                    float imgRatio = (float) item.getImageWidth() / item.getImageHeight();
                    // At 90 or 270 degrees the image's width and height swap, so the ratio is
                    // inverted.
                    if ((item.getRotation() % 180) != 0) {
                        imgRatio = (float) item.getImageHeight() / item.getImageWidth();
                    }

                    // Fits the image inside the crop rect: full width by default, full height when
                    // the image is narrower than the frame. For example, a 1000x500 crop (ratio 2)
                    // with a square image gives dx = dy = 500.
                    float dx = rectCrop.width();
                    float dy = dx / imgRatio;
                    if (imgRatio < ratioValue) {
                        dy = rectCrop.height();
                        dx = dy * imgRatio;
                    }
                    // Scales the image so it covers the cell bounds. With 600x400 bounds (ratio
                    // 1.5) and the 500x500 fit above, 1.5 > 1, so scale = 600/500 = 1.2.
                    float scale = (targetHeight / dy);
                    if (ratioTarget > imgRatio) {
                        scale = (targetWidth / dx);
                    }
                    TransformState.resetTranslation();
                    TransformState.setSurfaceSize(rectCrop.width(), rectCrop.height());
                    TransformState.setScale(scale);
                    // Moves the image centre onto the bounds centre. The offset along the shorter
                    // side is enlarged by the aspect ratio: multiplied for wide images, divided
                    // for tall ones.
                    if (imgRatio > 1) {
                        TransformState.translateBy((tempRect.centerX() - rectCrop.width() / 2.0f), (tempRect.centerY() - rectCrop.height() / 2.0f) * imgRatio);
                    } else {
                        TransformState.translateBy((tempRect.centerX() - rectCrop.width() / 2.0f) / imgRatio, (tempRect.centerY() - rectCrop.height() / 2.0f));
                    }
                }
            }
            String framePath = StoragePaths.getFramePath(info.name) + "/";


            ImageItem imageItem = new ImageItem();
            imageItem.setWidth(rectCrop.width());
            imageItem.setHeight(rectCrop.height());
            // The frame picture is the file named frame inside the frame's folder; it is sized to
            // the full crop rect and added before the stickers.
            imageItem.loadImage(framePath + "frame");
            ItemUtils.addItemToHolder(imageItem);
            if (info.stickerItems != null && info.stickerItems.size() > 0) {
                for (StickerItem textItem : info.stickerItems) {
                    if (!TextUtils.isEmpty(textItem.path)) {
                        EmojiItem emojiItem = new EmojiItem();
                        emojiItem.setInGrid(true);
                        emojiItem.setWidth(rectCrop.width());
                        emojiItem.setHeight(rectCrop.height());

                        Uri uri = FileUtils.getUriFromPath(framePath + textItem.path);
                        if (uri != null) {
                            // Sticker x and y are percentages of the crop size, so width 1000 and
                            // x 25 give an offset of 250. The scale passed is (end - x)/100, so
                            // end 75 gives 0.5.
                            emojiItem.setOffsetX((int) (rectCrop.width() * textItem.x / 100f));
                            emojiItem.setOffsetY((int) (rectCrop.height() * textItem.y / 100f));
                            // Only stickers whose emoji loads are saved and added; a null URI or a
                            // failed load skips the sticker.
                            if (emojiItem.loadEmoji(uri, (textItem.end - textItem.x) / 100f, androidx.core.app.c.j(uri.toString()))) {
                                emojiItem.saveToBundle();
                                ItemUtils.addItemToHolder(emojiItem);
                            }
                        }
                    }
                }
            }
            e.onNext(true);
            e.onComplete();
        }).subscribeOn(SchedulerUtils.io()).observeOn(MainScheduler.main()).subscribe(result -> {
            ItemUtils.clearSelection();
            view.resizeContent(rectCrop.width(), rectCrop.height());
            view.showEditLayoutTools();
            view.hideItemView();
            view.setDragEnabled(true);
            view.onBack();
        }, throwable -> {
            ToastUtils.showToast(ToastUtils.getStringById(R.string.ka), Toast.LENGTH_LONG);
            ItemUtils.clearSelection();
            view.showEditLayoutTools();
            view.hideItemView();
            view.setDragEnabled(true);
            view.onBack();
        });

    }

    public void showFrame(final Rect rect) {
        ItemUtils.clearStickers();
        ItemUtils.setSizeRatio(0);
        ItemUtils.setTextValue(null);
        ItemUtils.clearSelection();
        TransformState.resetTranslation();
        float imgRatio;
        float dx;
        if ((graphicsItem.getRotation() % 180) != 0) {
            dx = graphicsItem.getImageHeight();
            imgRatio = dx / graphicsItem.getImageWidth();
        } else {
            dx = (float) graphicsItem.getImageWidth();
            imgRatio =dx / graphicsItem.getImageHeight();
        }
        int size = DensityUtils.dimenToPx(context, R.dimen.g_);
        Rect cropRect = ViewHelper.fitRectToRatio(rect, imgRatio, size);
        GLSurfaceView gpuImageView = view.getGpuImageView();
        if (gpuImageView != null) {
            // -1 is MATCH_PARENT, so the surface width returns to the full parent width.
            gpuImageView.getLayoutParams().width = -1;
        }
        cropHelper.setCropRect(cropRect, true);
        ItemUtils.updateBorderSize(cropRect);
        graphicsItem.setPositionMode(7);
        // Replaces the frame's cells with the single unit square, sized to the new crop rect.
        graphicsItem.createLayout(Arrays.asList(AppConfig.unitSquare), cropRect.width(), cropRect.height(), true);
        graphicsItem.refreshMatrix();
        graphicsItem.refresh(true);
        view.setItemViewMenuVisible(true);
        view.showEditLayoutTools();
    }

    @Override
    public String getTag() {
        return "ImageFramePresenter";
    }

}
