package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.collagemaker.fragment.imagefragment.ImageAdjustFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageFrameFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageGlitchFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageStickerFragment;
import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What the editor's presenter does with a tool menu event and with the copy, mirror and delete
 * handles of a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditPresenterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private RecordingView view;
    private ImageEditPresenter presenter;

    /**
     * Notes the panels asked for and the renders requested.
     */
    private static class RecordingView implements ImagePresenterView {
        final List<Class> shown = new ArrayList<>();
        final List<Integer> renders = new ArrayList<>();

        @Override
        public void showFragment(Class fragmentClass, Bundle bundle, boolean setTag, boolean addToBackStack,
                                 boolean withAnimation) {
            shown.add(fragmentClass);
        }

        @Override
        public void addFragment(Class fragmentClass, Bundle bundle, int containerId, boolean setTag,
                                boolean addToBackStack) {
            shown.add(fragmentClass);
        }

        @Override
        public void removeFragment(Class fragmentClass) {
        }

        @Override
        public boolean isFragmentShowing(Class fragmentClass) {
            return shown.contains(fragmentClass);
        }

        @Override
        public void showAutoFragment() {
        }

        @Override
        public void setImageControlsVisible(boolean visible) {
        }

        @Override
        public void onImageDeleted() {
        }

        @Override
        public void resizeContent(int width, int height) {
        }

        @Override
        public void showEditLayoutTools() {
        }

        @Override
        public void setEditLayoutProgress(int flags) {
            renders.add(flags);
        }

        @Override
        public void hideEditLayout() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void showItemView() {
        }

        @Override
        public void hideItemView() {
        }

        @Override
        public void setItemViewMenuVisible(boolean visible) {
        }

        @Override
        public void setDragEnabled(boolean enabled) {
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ItemUtils.releaseAll();
        ItemHolder.getInstance().addItem(new GridImageItem());
        view = new RecordingView();
        presenter = new ImageEditPresenter();
        presenter.setView(view);
    }

    @Test
    public void eachToolButtonOpensItsPanel() {
        Class[] panels = {ImageFilterFragment.class, ImageStickerFragment.class, ImageAdjustFragment.class,
                ImageGlitchFragment.class, ImageFrameFragment.class, ImageLightFxFragment.class,
                ImageTextFragment.class};
        for (int type = 1; type <= 7; type++) {
            presenter.onItemEvent(new EditMenuEvent(type));
            assertEquals(panels[type - 1], view.shown.get(view.shown.size() - 1));
        }
        presenter.onItemEvent(new EditMenuEvent(-1));
        assertEquals("an unknown button opens nothing", 7, view.shown.size());
    }

    @Test
    public void noPanelOpensBeforeThePhotoIsThere() {
        ItemUtils.releaseAll();
        presenter.onItemEvent(new EditMenuEvent(1));
        assertTrue(view.shown.isEmpty());
    }

    @Test
    public void mirrorFlipsAStickerLeftToRight() {
        EmojiItem sticker = new EmojiItem();
        presenter.mirrorItem(sticker);
        assertTrue(sticker.isFlipped());
        assertTrue(sticker.isFlipX());
        presenter.mirrorItem(sticker);
        assertFalse(sticker.isFlipX());
        assertEquals(2, view.renders.size());
    }

    @Test
    public void copyPutsASelectedCopyAlongsideTheSticker() throws Exception {
        EmojiItem sticker = sticker();

        presenter.copyItem(sticker);

        List<BaseItem> stickers = ItemHolder.getInstance().stickerItems;
        assertEquals(2, stickers.size());
        BaseItem copy = ItemUtils.getSelectedItem();
        assertNotSame(sticker, copy);
        assertTrue(copy instanceof EmojiItem);
        float shift = DensityUtils.dp2px(context, 20.0f);
        PointF from = sticker.getCenter();
        PointF to = copy.getCenter();
        assertEquals(from.x + shift, to.x, 0.5);
        assertEquals(from.y + shift, to.y, 0.5);
    }

    @Test
    public void deleteRemovesTheStickerButNeverThePhoto() throws Exception {
        EmojiItem sticker = sticker();
        ItemUtils.setSelectedItem(sticker);

        presenter.deleteItem(sticker);

        assertFalse(ItemUtils.getItems().contains(sticker));
        assertNull(ItemUtils.getSelectedItem());
        GridImageItem photo = ItemUtils.getImageItem();
        presenter.deleteItem(photo);
        assertSame(photo, ItemUtils.getImageItem());
    }

    private EmojiItem sticker() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = folder.newFile("sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EmojiItem sticker = new EmojiItem();
        sticker.setWidth(400);
        sticker.setHeight(400);
        sticker.setOffsetX(40);
        sticker.setOffsetY(60);
        assertTrue(sticker.loadEmoji(Uri.fromFile(file), 0.2f, "test"));
        ItemHolder.getInstance().addItem(sticker);
        return sticker;
    }
}
