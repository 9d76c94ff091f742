/*
 * Tests ImageEditPresenter against a dynamic proxy that stands in for its view, records the panels
 * it shows and counts render requests. Item state lives in the shared ItemHolder and ItemUtils
 * singletons, and the tests read results from there after each presenter call. setUp adds an empty
 * GridImageItem, so a photo item exists. The first test releases all items to reach the state with
 * no photo.
 */
package unnamed;

import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;

import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import com.jalralin.collagemaker.activity.EditorTestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * What the editor's presenter does with a tool menu event before the photo is there, and with the
 * copy, mirror and delete handles of a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditPresenterTest {

    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Context context;
    /** The panels the presenter asked the editor to show, and the renders it asked for. */
    private final List<Object> shown = new ArrayList<>();
    /**
     * Counts setEditLayoutProgress calls made through the proxy.
     */
    private int renders;
    private ImageEditPresenter presenter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A photo item is added before the presenter is built, so the copy and delete tests start
        // with a photo in the holder.
        ItemHolder.getInstance().addItem(new GridImageItem());
        presenter = new ImageEditPresenter();
        // The handler records the first argument of showFragment and addFragment, counts
        // setEditLayoutProgress, and answers isFragmentShowing from the recorded list, so the
        // presenter sees what it opened. Every other method gets null, which a proxy turns into a
        // NullPointerException for any other method returning a primitive.
        presenter.setView((ImagePresenterView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ImagePresenterView.class}, (view, method, args) -> {
                    switch (method.getName()) {
                        case "showFragment":
                        case "addFragment":
                            shown.add(args[0]);
                            break;
                        case "setEditLayoutProgress":
                            renders++;
                            break;
                        case "isFragmentShowing":
                            return shown.contains(args[0]);
                        default:
                    }
                    return null;
                }));
    }

    @Test
    public void noPanelOpensBeforeThePhotoIsThere() {
        // Clears every item, photo included, so the event below arrives with no photo.
        ItemUtils.releaseAll();
        presenter.onItemEvent(new EditMenuEvent(1));
        assertTrue(shown.isEmpty());
    }

    @Test
    public void mirrorFlipsAStickerLeftToRight() {
        EmojiItem sticker = new EmojiItem();
        presenter.mirrorItem(sticker);
        // The first mirror sets both flags; the second clears flipX again.
        assertTrue(sticker.isFlipped());
        assertTrue(sticker.isFlipX());
        presenter.mirrorItem(sticker);
        assertFalse(sticker.isFlipX());
        // Each mirror asks for one render, so two mirrors give 2.
        assertEquals("each mirror is drawn", 2, renders);
    }

    @Test
    public void copyPutsASelectedCopyAlongsideTheSticker() throws Exception {
        EmojiItem sticker = sticker();

        presenter.copyItem(sticker);

        List<BaseItem> stickers = ItemHolder.getInstance().stickerItems;
        // The original and its copy.
        assertEquals(2, stickers.size());
        BaseItem copy = ItemUtils.getSelectedItem();
        assertNotSame(sticker, copy);
        assertTrue(copy instanceof EmojiItem);
        // The copy sits 20 dp right and 20 dp down from the original; the 0.5 px tolerance absorbs
        // float rounding.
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
        // Deleting the selected sticker also clears the selection.
        assertNull(ItemUtils.getSelectedItem());
        GridImageItem photo = ItemUtils.getImageItem();
        // Deleting the photo leaves the same instance in place.
        presenter.deleteItem(photo);
        assertSame(photo, ItemUtils.getImageItem());
    }

    private EmojiItem sticker() throws Exception {
        EmojiItem sticker = new EmojiItem();
        // Size and offsets are set before loading; loadEmoji returns whether the 40x40 green
        // picture loaded.
        sticker.setWidth(400);
        sticker.setHeight(400);
        sticker.setOffsetX(40);
        sticker.setOffsetY(60);
        assertTrue(sticker.loadEmoji(Uri.fromFile(picture(host.newFile("sticker.png"), 40, 40, Color.GREEN)), 0.2f, "test"));
        // Added to the holder, so it appears in stickerItems and getItems.
        ItemHolder.getInstance().addItem(sticker);
        return sticker;
    }
}
