/*
 * Connects the image edit screen to the graphics items. Tool events open the matching tool
 * fragment. Selection and click events toggle the image controls or open the text fragment.
 * Delete, mirror, copy and rotate change items and then call setEditLayoutProgress(1) so the layer
 * is redrawn. Selection state is shared through ItemUtils. Mirror, rotate, copy and the resume
 * check act only while isItemReady holds, and every method except refreshView uses view without a
 * null check.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.collagemaker.fragment.imagefragment.ImageAdjustFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFrameFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageRemoveMarkFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageStickerFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseTimedItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.BorderItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.WarpPhotoItem;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageEditPresenter extends BaseImagePresenter<ImagePresenterView> {

    @Override
    public String getTag() {
        return "ImageEditPresenter";
    }

    @Override
    public boolean onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        return true;
    }

    @Override
    public boolean onDestroy() {
        super.onDestroy();
        return false;
    }

    public void release() {
    }

    public void onPause() {
    }

    @Override
    public void refreshView(boolean loaded) {
        super.refreshView(loaded);
        // A tool asked for by a store link or the previous screen opens once the photo is shown.
        if (loaded && view != null) {
            view.showAutoFragment();
        }
    }

    public void onItemSelectedAgain() {
    }

    public void onItemEvent(ItemEvent tool) {
        // A null tool, or no image item, gives type -1, so the switch opens nothing, although the
        // selection is still cleared; for example, tool type 4 with an image loaded opens
        // ImageGlitchFragment.
        int type = (tool == null || !ItemUtils.hasImageItem()) ? -1 : tool.getType();
        ItemUtils.clearSelection();
        Bundle bundle = new Bundle();
        // Every tool fragment receives this bundle with the display-size-change flag set to false.
        bundle.putBoolean("EXTRA_KEY_ENABLED_CHANGED_DISPLAY_SIZE", false);
        // Types 1 to 7 map to the filter, sticker, adjust, glitch, frame, light effect and text
        // fragments; any other value does nothing.
        switch (type) {
            case 1:
                view.showFragment(ImageFilterFragment.class, bundle, false, true, false);
                break;
            case 2:
                view.showFragment(ImageStickerFragment.class, bundle, false, true, false);
                break;
            case 3:
                view.showFragment(ImageAdjustFragment.class, bundle, false, true, false);
                break;
            case 4:
                view.showFragment(ImageGlitchFragment.class, bundle, false, true, false);
                break;
            case 5:
                view.showFragment(ImageFrameFragment.class, bundle, false, true, false);
                break;
            case 6:
                view.showFragment(ImageLightFxFragment.class, bundle, false, true, false);
                break;
            case 7:
                view.showFragment(ImageTextFragment.class, bundle, false, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Selecting a grid image shows the image controls, unless the previous item was a warp photo,
     * in which case the selection is cleared instead; any other new item hides the controls. When
     * an emoji is chosen while another item is selected, that item is marked dirty so it redraws.
     */
    public void onItemSelected(BaseItem oldItem, BaseItem newItem) {
        if (newItem instanceof GridImageItem) {
            if (oldItem instanceof WarpPhotoItem) {
                ItemUtils.clearSelection();
            } else {
                view.setImageControlsVisible(true);
            }
        } else {
            view.setImageControlsVisible(false);
        }
        BaseItem oldSelectedItem = ItemUtils.getSelectedItem();
        if (newItem instanceof EmojiItem && oldSelectedItem != null) {
            oldSelectedItem.setDirty(true);
        }
    }

    /**
     * Clicking a warp photo ends its editing. Clicking text puts an existing TextFragment into
     * keyboard mode when the lookup finds one, and otherwise adds a new one into container
     * R.id.kp.
     */
    public void onItemClicked(BaseItem item) {
        if (item instanceof GridImageItem) {
            if (item instanceof WarpPhotoItem) {
                ((WarpPhotoItem) item).setEditing(false);
            }
        } else if (item instanceof TextItem) {
            TextFragment fragment = (TextFragment) androidx.core.app.c.a((AppCompatActivity) view,
                    TextFragment.class);
            if (fragment != null) {
                fragment.enterKeyboardMode(true);
            } else {
                view.addFragment(TextFragment.class, null, R.id.kp, true, true);
            }
        }
    }

    /**
     * Only timed items can be deleted; others are ignored. For a text item the TextFragment is
     * removed before the item itself.
     */
    public void deleteItem(BaseItem item) {
        if (!(item instanceof BaseTimedItem)) {
            return;
        }
        if (item instanceof TextItem) {
            view.removeFragment(TextFragment.class);
        }
        ItemUtils.removeItem(item);
        ItemUtils.clearSelection();
        view.setEditLayoutProgress(1);
    }

    public void onItemChanged(BaseItem oldItem, BaseItem selectedItem) {
        // Moving from a grid image to a non-image item hides the image controls. Selecting a
        // border while ItemUtils reports the border as selected opens the remove-mark fragment.
        if (oldItem instanceof GridImageItem && !(selectedItem instanceof GridImageItem)) {
            view.setImageControlsVisible(false);
        }
        if (selectedItem instanceof BorderItem && ItemUtils.isBorderSelected()) {
            view.showFragment(ImageRemoveMarkFragment.class, null, true, true, true);
        }
        view.setEditLayoutProgress(1);
    }

    /**
     * Only emoji and warp-photo items flip. The flag toggles, so two calls restore the original.
     * The shared graphicsItem is marked dirty, not the item itself.
     */
    public void mirrorItem(BaseItem item) {
        if (!isItemReady()) {
            return;
        }
        if (item instanceof EmojiItem || item instanceof WarpPhotoItem) {
            item.setFlipped(!item.isFlipped());
            graphicsItem.setDirty(true);
            view.setEditLayoutProgress(1);
        }
    }

    public void rotateItem() {
        // ItemView turns the selected sticker or text as its handle is dragged; the layer is
        // redrawn from the press on.
        if (isItemReady() && ItemUtils.getSelectedItem() instanceof BaseTimedItem) {
            view.setEditLayoutProgress(1);
        }
    }

    /**
     * Only emoji items are copied; any other item type, or a call before the item is ready, does
     * nothing.
     */
    public void copyItem(BaseItem item) {
        if (!isItemReady() || !(item instanceof EmojiItem)) {
            return;
        }
        ((EmojiItem) item).copyItem();
        view.setEditLayoutProgress(1);
    }

    /**
     * The image is kept only if its URI is non-empty, names a local path and the file still
     * exists. In any other case, such as a remote URI or a deleted file, a log entry is written
     * and the view is told the image was deleted.
     */
    public void onResume() {
        if (isItemReady()) {
            Uri uri = graphicsItem.getImageUri();
            boolean loadFromDownloadCache = uri != null && !TextUtils.isEmpty(uri.toString())
                    && FileUtils.isLocalPath(uri.toString());
            if (loadFromDownloadCache && !FileUtils.isFileExists(FileUtils.getPathFromUri(uri))) {
                loadFromDownloadCache = false;
            }
            if (!loadFromDownloadCache) {
                Logger.log("ImageEditPresenter", "onResume filePath = null");
                view.onImageDeleted();
            }

        }

    }

    /**
     * The isFragmentShowing check means repeated calls open the remove-mark fragment only once
     * while it stays visible.
     */
    public void checkRemoveMark() {
        if (ItemUtils.isBorderSelected() && !view.isFragmentShowing(ImageRemoveMarkFragment.class)) {
            view.showFragment(ImageRemoveMarkFragment.class, null, true, true, true);
        }
    }

    /**
     * Adds a TextFragment in edit-text mode 3 only when the lookup finds none; an existing one is
     * left unchanged.
     */
    public void showTextFragment(AppCompatActivity activity) {
        TextFragment fragment = (TextFragment) androidx.core.app.c.a(activity, TextFragment.class);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_KEY_EDIT_TEXT_MODE", 3);
            view.addFragment(TextFragment.class, bundle, R.id.kp, true, true);
        }
    }
}
