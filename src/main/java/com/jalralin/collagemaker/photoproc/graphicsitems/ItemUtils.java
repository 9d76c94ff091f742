/*
 * Static helpers over the shared ItemHolder. They add, remove, select and look up items, and cast
 * the holder's single slots to their concrete types. They also keep two static values, a frame
 * size ratio and a text value, that callers set and read. clearStickers undoes everything added
 * through addItemToHolder, and updateBorderSize creates the border for a frame or resizes the
 * existing one.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.List;

import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.Logger2;

public class ItemUtils {
    private static float sizeRatio;
    private static String textValue;

    /**
     * Also recorded in tempItems so that clearStickers can remove it later.
     */
    public static void addItemToHolder(BaseItem item) {
        ItemHolder.getInstance().addItem(item);
        ItemHolder.getInstance().tempItems.add(item);
    }

    /**
     * Returns false only for null; a non-null item counts as removed even if the holder did not
     * contain it.
     */
    public static boolean removeItem(BaseItem item) {
        if (item != null) {
            ItemHolder.getInstance().deleteItem(item);
            return true;
        }
        return false;
    }

    public static void selectItemInHolder(BaseItem baseItem) {
        ItemHolder.getInstance().setSelectedItem(baseItem);
    }

    /**
     * Unlike selectItemInHolder, null is logged and ignored here rather than clearing every item's
     * selected flag.
     */
    public static void setSelectedItem(BaseItem baseItem) {
        if (baseItem == null) {
            Logger2.log("ItemUtils", "setSelectedItem failed: baseItem == null");
        } else {
            ItemHolder.getInstance().setSelectedItem(baseItem);
        }
    }

    public static String getTextValue() {
        return textValue;
    }

    public static float getSizeRatio() {
        return sizeRatio;
    }

    /**
     * The holder only stores GridImageItem instances in this slot, so the cast holds; the result
     * is null when there is no photo.
     */
    public static GridImageItem getImageItem() {
        return (GridImageItem) ItemHolder.getInstance().imageItem;
    }

    public static List<BaseItem> getItems() {
        return ItemHolder.getInstance().items;
    }

    public static LightFxItem getLightFxItem() {
        return (LightFxItem) ItemHolder.getInstance().lightFxItem;
    }

    /**
     * The selected item when it is an image, else the photo itself, since the editor holds one
     * photo whether or not it is selected.
     */
    public static ImageItem2 getSelectedImageItem() {
        BaseItem item = getSelectedItem();
        return item instanceof ImageItem2 ? (ImageItem2) item : getImageItem();
    }

    /**
     * Path of the photo being edited, null when there is none.
     */
    public static String getResultFilePath() {
        GridImageItem item = getImageItem();
        return item == null || item.imageUri == null ? null : FileUtils.getPathFromUri(item.imageUri);
    }

    public static BaseItem getSelectedItem() {
        return ItemHolder.getInstance().getSelectedItem();
    }

    public static TextItem getSelectedTextItem() {
        return ItemHolder.getInstance().getSelectedTextItem();
    }

    /**
     * Index within textItems, not within items; -1 when nothing is selected or the selection is
     * not text.
     */
    public static int getSelectedTextIndex() {
        ItemHolder holder = ItemHolder.getInstance();
        TextItem selectedTextItem = holder.getSelectedTextItem();
        return selectedTextItem != null ? holder.textItems.indexOf(selectedTextItem) : -1;
    }

    public static List<BaseItem> getTextItems() {
        return ItemHolder.getInstance().textItems;
    }

    public static BorderItem getBorderItem() {
        return (BorderItem) ItemHolder.getInstance().borderItem;
    }

    public static boolean hasImageItem() {
        return (getImageItem() != null);
    }

    public static boolean isImageRatioLocked() {
        // A frame ratio fixes the image's proportions.
        return getSizeRatio() > 0;
    }

    public static boolean hasSelectedItem() {
        return (ItemHolder.getInstance().selectedIndex != -1) && (getSelectedItem() != null);
    }

    public static boolean isBorderSelected() {
        BorderItem borderItem = getBorderItem();
        return borderItem != null && borderItem.visible;
    }

    public static void releaseAll() {
        ItemHolder.getInstance().releaseItems();
        ItemHolder.getInstance().release();
    }

    /**
     * Releases and deletes each item recorded by addItemToHolder, then forgets them. deleteItem
     * never changes tempItems, so the loop does not hit a ConcurrentModificationException.
     */
    public static void clearStickers() {
        ItemHolder holder = ItemHolder.getInstance();
        for (BaseItem item : holder.tempItems) {
            item.release();
            holder.deleteItem(item);
        }
        holder.tempItems.clear();
    }

    /**
     * Deletes the border; updateBorderSize builds a new one the next time it finds the slot empty.
     */
    public static void refreshBorder() {
        BorderItem borderItem = getBorderItem();
        if (borderItem != null) {
            removeItem(borderItem);
        }
    }

    public static void clearSelection() {
        ItemHolder.getInstance().clearSelection();
    }

    /**
     * Requires a photo item with a non-null imageUri, otherwise this throws NullPointerException.
     */
    public static String getFilterText() {
        return getImageItem().imageUri.toString();
    }

    /**
     * Scans items rather than the border slot, so every BorderItem in the list is affected.
     */
    public static void setBorderVisible(boolean visible) {
        for (BaseItem item : ItemHolder.getInstance().items) {
            if (item instanceof BorderItem) {
                item.visible = visible;
            }
        }
    }

    public static void setStickersVisible(boolean visible) {
        for (BaseItem stickerItem : ItemHolder.getInstance().stickerItems) {
            stickerItem.stickerVisible = visible;
        }
    }

    /**
     * Does nothing when isLimitReached is true or there is no photo. A new border takes the
     * frame's width and height and is added only if updateBounds returns true. An existing border
     * is resized and its bounds recomputed whatever updateBounds returns.
     */
    public static void updateBorderSize(Rect frame) {
        if (!ItemHolder.getInstance().isLimitReached() && ItemUtils.getImageItem() != null) {
            BorderItem borderItem = ItemUtils.getBorderItem();
            if (borderItem == null) {
                borderItem = new BorderItem();
                borderItem.setWidth(frame.width());
                borderItem.height = frame.height();
                if (borderItem.updateBounds()) {
                    ItemHolder.getInstance().addItem(borderItem);
                }
            } else {
                borderItem.setWidth(frame.width());
                borderItem.height = frame.height();
                borderItem.updateBounds();
            }
        }
    }

    /**
     * True only for text that is non-empty and differs from TextItem.getSpacedText. Text equal to
     * that value, or empty text, counts as unchanged.
     */
    public static boolean isTextChanged(Context context, BaseItem baseItem) {
        if (baseItem instanceof TextItem) {
            TextItem textItem = (TextItem) baseItem;
            return !TextUtils.equals(textItem.getText(), TextItem.getSpacedText(context))
                    && !TextUtils.isEmpty(textItem.getText());
        }
        return false;
    }


    //获取item的比例
    public static float getImageRatio(GridImageItem item) {
        // A null argument also fails this test and gets 1.
        if (!(item instanceof GridImageItem)) {
            return 1.0f;
        }
        float ratio;
        // When the stored original size is missing, the size is decoded from the image file
        // instead.
        if (item.orgImageWidth == 0 || item.orgImageHeight == 0) {
            Logger2.log("ItemUtils", "item.getWidth() == 0 || item.getHeight() == 0");
            ratio = BitmapUtils.getRatio(BitmapUtils.decodeSize(FileUtils.getPathFromUri(item.imageUri)));
        } else {
            ratio = (item.orgImageWidth) * 1.0f / item.orgImageHeight;
        }
        // At 90 or 270 degrees the sides swap. For example, a 4000x3000 photo gives 1.333, and the
        // same photo rotated 90 gives 0.75.
        if (item.rotation % 180 != 0) {
            return 1.0f / ratio;
        }
        return ratio;
    }

    /**
     * A positive value makes isImageRatioLocked true; zero or a negative value leaves the ratio
     * unlocked.
     */
    public static void setSizeRatio(float ratio) {
        sizeRatio = ratio;
    }

    public static void setTextValue(String text) {
        textValue = text;
    }
}
