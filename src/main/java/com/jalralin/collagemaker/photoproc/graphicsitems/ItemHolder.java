/*
 * Keeps one shared set of editor items. A single instance holds the ordered list items, views of
 * it by kind (text and sticker lists, and single border, light-effect and photo slots), and
 * selectedIndex for the selection. addItem and deleteItem keep the list and the kind views in
 * step. The selection methods set selectedIndex either by identity or from each item's selected
 * flag, so the index must be recomputed after any reorder. releaseItems empties all of this and
 * recycles the shared bitmap cache.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;

import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.BitmapLoader;
import unnamed.BitmapUtils;
import unnamed.Logger2;

public class ItemHolder {
    private static final String TAG = "ItemHolder";

    /**
     * Position in items of the selected item, or -1 for none; it goes stale when items is
     * reordered, until onItemsChanged or setSelectedItem recomputes it.
     */
    public int selectedIndex;

    public List<BaseItem> items;

    public List<BaseItem> textItems;

    public List<BaseItem> stickerItems;
    /**
     * Items added through ItemUtils.addItemToHolder, kept so ItemUtils.clearStickers can release
     * and remove them together.
     */
    public List<BaseItem> tempItems;

    public BaseItem borderItem;
    public BaseItem imageItem;

    private static ItemHolder instance;
    private static boolean limitDisabled;
    public BaseItem lightFxItem;

    /**
     * Created on the first call, with a second null check under the class lock so that concurrent
     * first calls build only one holder.
     */
    public static ItemHolder getInstance() {
        if (instance == null) {
            synchronized (ItemHolder.class) {
                if (instance == null) {
                    instance = new ItemHolder();
                    Logger2.log(TAG, "getInstance");
                }
            }
        }
        return instance;
    }

    private ItemHolder() {
        selectedIndex = -1;
        items = new ArrayList<>();
        textItems = new ArrayList<>();
        stickerItems = new ArrayList<>();
        tempItems = new ArrayList<>();
    }

    /**
     * Most kinds are appended. A GridImageItem goes to index 0, under everything else. A plain
     * ImageItem goes to index 1, which needs at least one item already present, or add throws
     * IndexOutOfBoundsException. Any other type is ignored.
     */
    public void addItem(BaseItem item) {
        if (item instanceof TextItem) {
            textItems.add(item);
            items.add(item);
        } else if (item instanceof EmojiItem) {
            stickerItems.add(item);
            items.add(item);
        } else if (item instanceof BorderItem) {
            borderItem = item;
            items.add(item);
        }else if (item instanceof LightFxItem) {
            lightFxItem = item;
            items.add(item);
        } else if(item instanceof GridImageItem){
            imageItem = item;
            items.add(0, item);
        } else if(item instanceof ImageItem){
            items.add(1, item);
        }
    }

    public void clearSelection() {
        selectedIndex = -1;
        for (BaseItem baseItem : items) {
            baseItem.selected = false;
        }
    }

    /**
     * Reads the selection before removing, because removal shifts the later indices. Afterwards
     * the selection is cleared if it was the deleted item, or else found again by identity.
     * Example: with items [photo, A, B] and B selected at index 2, deleting A leaves B selected at
     * index 1.
     */
    public void deleteItem(BaseItem item) {
        Logger2.log(TAG, "deleteItem:" + item);

        BaseItem selectedItem = getSelectedItem();
        if (item instanceof BorderItem) {
            borderItem = null;
        }  else if (item instanceof LightFxItem) {
            lightFxItem = null;
        } else if (item instanceof EmojiItem) {
            stickerItems.remove(item);
        } else if (item instanceof TextItem) {
            textItems.remove(item);
        }

        items.remove(item);
        if (item == selectedItem) {
            selectedIndex = -1;
        } else {
            setSelectedItem(selectedItem);
        }
    }

    public TextItem getSelectedTextItem() {
        BaseItem item = getSelectedItem();
        if (item instanceof TextItem) {
            return (TextItem) item;
        }
        return null;
    }

    /**
     * True whenever c.a returns false for the application context; otherwise it reports the flag
     * set through setLimitDisabled.
     */
    public boolean isLimitReached() {
        if (!c.a(CollageMakerApplication.getContext())) {
            return true;
        }
        return limitDisabled;
    }

    /**
     * Moves the item to the end of items and points selectedIndex there without changing any
     * selected flag. Null and the GridImageItem stay where they are, so the photo keeps index 0.
     */
    public void bringToFront(BaseItem baseItem) {
        boolean exist = baseItem != null;
        if (exist && !(baseItem instanceof GridImageItem)) {
            items.remove(baseItem);
            items.add(baseItem);
            selectedIndex = items.size() - 1;
        }
    }

    /**
     * Items are compared by identity. When nothing matches, every flag is cleared but
     * selectedIndex keeps its old value.
     */
    public void setSelectedItem(BaseItem item) {
        for (BaseItem baseItem : items) {
            if (baseItem == item) {
                baseItem.selected = true;
                selectedIndex = items.indexOf(baseItem);
            } else {
                baseItem.selected = false;
            }
        }
    }

    /**
     * Points selectedIndex at the selected item again after the list was reordered.
     */
    public void onItemsChanged() {
        selectedIndex = -1;
        // If several items carry the flag, the last one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedIndex = i;
            }
        }
    }

    public BaseItem getSelectedItem() {
        if (selectedIndex != -1 && selectedIndex >= 0 && selectedIndex < items.size())
            return items.get(selectedIndex);
        else
            return null;
    }

    public void release() {
    }

    /**
     * Releases every item, recycles each valid bitmap in BitmapLoader's shared cache, then empties
     * both caches, the lists and the single-item slots.
     */
    public void releaseItems() {
        Logger2.log(TAG, "clearItems");
        for (BaseItem item : items) {
            item.release();
        }

        for (Map.Entry<String, Bitmap> entry : BitmapLoader.cache.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (BitmapUtils.isValid(bitmap)) {
                bitmap.recycle();
            }
        }
        BitmapLoader.cache.clear();
        BitmapLoader.cachePaths.clear();
        Logger2.log("ItemStickerHelper", "Sticker Bitmap Cache destroy");

        items.clear();
        textItems.clear();
        stickerItems.clear();
        selectedIndex = -1;

        borderItem = null;
        imageItem = null;
        lightFxItem = null;
    }

    public void setLimitDisabled(boolean limitDisabled) {
        ItemHolder.limitDisabled = limitDisabled;
    }
}
