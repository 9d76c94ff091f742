/*
 * Drives the photo editor under Robolectric with native graphics: each test opens the editor on a
 * fresh 200 by 120 red photo, opens a tool panel, clicks its rows and then checks the canvas state
 * that ItemHolder and ItemUtils share. Tests that need particular packs build them first with
 * framePack or lightFxPack, before the editor opens. Those helpers append the packs to
 * CloudStoreManager's shared frame or light FX list and write their files into the pack's storage
 * folder. Every pack added is also kept in the added list, which tearDown takes back out of the
 * singleton. The rowOf helpers turn a pack into the panel row to click, using the same catalogue
 * order the panel shows.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import static com.jalralin.collagemaker.activity.EditorTestHost.clickRow;
import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openPanel;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnLockStickerFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.LightFxItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseMusicInfo;
import unnamed.CloudStoreManager;
import unnamed.ItemListHolder;
import unnamed.LightFxInfo;
import unnamed.StickerPackInfo;
import unnamed.StoragePaths;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 11 to 13, 17 and 18 through the real editor: stickers, frames, light FX, the watermark and
 * the unlock-by-ad panel, with the lock rules the tools share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoOverlayToolsTest {

    /**
     * The rule supplies host.newFile, which gives each test's photo a file of its own.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Context context;
    /** Store items this test put into the shared catalogues, taken out again afterwards. */
    private final List<BaseMusicInfo> added = new ArrayList<>();

    @Before
    public void setUp() {
        // The application context is used for string resources and is passed to the c calls that
        // take a context.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Both catalogues are given the whole added list, because removeAll drops only elements
        // that a list holds. Asking the light FX list to remove a frame pack does nothing. JUnit
        // runs this even when a test fails, so the singleton's lists end each test as they began.
        CloudStoreManager.getInstance().getFrameList().removeAll(added);
        CloudStoreManager.getInstance().getLightFxList().removeAll(added);
    }

    @Test
    public void aStickerChoiceAddsItToTheCanvas() throws Exception {
        ImageEditActivity editor = openEditor();
        ImageStickerFragment stickers = (ImageStickerFragment) openPanel(editor, R.id.gc, ImageStickerFragment.class);
        // The sticker list starts empty, so a size of exactly 1 after the click shows that one
        // click added one sticker.
        assertTrue(ItemHolder.getInstance().stickerItems.isEmpty());

        // Row 0 is whatever the sticker panel lists first; this test adds no sticker pack of its
        // own.
        clickRow(stickers.mRecyclerView, 0);

        assertEquals(1, ItemHolder.getInstance().stickerItems.size());
        BaseItem sticker = ItemHolder.getInstance().stickerItems.get(0);
        assertTrue(sticker instanceof EmojiItem);
        assertTrue("the sticker is on the canvas", ItemUtils.getItems().contains(sticker));
        assertSame("and chosen", sticker, ItemUtils.getSelectedItem());
        // A width above zero is taken as proof that the sticker's picture really loaded, which the
        // native graphics mode makes possible.
        assertTrue("its picture loaded", sticker.getWidth() > 0);
    }

    @Test
    public void aFrameChoiceFramesThePhotoAndNoneTakesItOff() throws Exception {
        // The four points 0,0 to 100,100 in framePack make a 100 by 100 cell, so the 1:1 ratio
        // checked below comes from that square.
        StickerPackInfo pack = framePack("squareframe", 0, true);
        ImageEditActivity editor = openEditor();
        ImageFrameFragment frames = (ImageFrameFragment) openPanel(editor, R.id.fd, ImageFrameFragment.class);

        clickRow(frames.mRecyclerView, rowOf(pack));
        // The frame item may arrive only after the click has returned, so the test polls for it
        // instead of checking once.
        waitFor(() -> frameOnCanvas() != null);

        assertEquals("the photo takes the frame's 1:1 ratio", 1f, ItemUtils.getSizeRatio(), 0);
        assertEquals(pack.name, ItemUtils.getTextValue());
        assertEquals("the photo is laid out in the frame's cell", 2, ItemUtils.getImageItem().getPositionMode());
        // Idling lets the queued main-thread work run before the cover's state is read.
        idle();
        assertFalse("the cover is gone, so Save and Back work", editor.isEditLayoutShowing());

        // Clicking the first row must undo every effect checked above: ratio, name, layout mode
        // and frame picture.
        clickRow(frames.mRecyclerView, 0);

        assertEquals(0f, ItemUtils.getSizeRatio(), 0);
        assertNull(ItemUtils.getTextValue());
        assertEquals(7, ItemUtils.getImageItem().getPositionMode());
        assertNull("the frame picture is gone", frameOnCanvas());
    }

    @Test
    public void aLightFxChoiceAddsTheOverlay() throws Exception {
        // Count 2 makes lightFxPack write two effect pictures and two icons. The rowOf call below
        // then picks the entry with itemIndex 2.
        unnamed.LightFxItem pack = lightFxPack("glow", 0, 2);
        ImageEditActivity editor = openEditor();
        ImageLightFxFragment lights = (ImageLightFxFragment) openPanel(editor, R.id.fj, ImageLightFxFragment.class);
        List<LightFxInfo> shown = new ArrayList<>();
        int row = rowOf(pack, 2, shown);

        clickRow(lights.mRvLight, row);

        LightFxItem overlay = ItemUtils.getLightFxItem();
        assertNotNull("the effect is on the canvas", overlay);
        assertTrue(ItemUtils.getItems().contains(overlay));
        // Comparing the overlay's file path with the clicked entry's path ties the overlay to that
        // exact row, not just to any effect.
        assertEquals(shown.get(row).path, overlay.getImageUri().getPath());
        // A small tolerance is used because the alpha is a float.
        assertEquals("at the panel's default strength", 0.8f, overlay.getAlpha(), 0.001f);

        // Holding the compare button shows the photo without the effect.
        View compare = editor.findViewById(R.id.f0);
        assertEquals(View.VISIBLE, compare.getVisibility());
        // Both events share one down time, as the DOWN and UP of a single gesture do.
        long down = SystemClock.uptimeMillis();
        touch(compare, down, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(0f, overlay.getAlpha(), 0);
        touch(compare, down, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
    }

    @Test
    public void aLockedLightFxShowsItsBarWhoseUnlockRunsTheNoAdRule() throws Exception {
        // Type 1 with a single effect, so the row searched for below has itemIndex 1.
        unnamed.LightFxItem pack = lightFxPack("flare", 1, 1);
        ImageEditActivity editor = openEditor();
        ImageLightFxFragment lights = (ImageLightFxFragment) openPanel(editor, R.id.fj, ImageLightFxFragment.class);

        clickRow(lights.mRvLight, rowOf(pack, 1, new ArrayList<>()));
        View bar = editor.findViewById(R.id.jb);
        assertEquals("the locked pack's bar", View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.ev).performClick();
        idle();
        Fragment unlock = c.a(editor, UnLockStickerFragment.class);
        assertNotNull("its unlock view opens the unlock-by-ad panel", unlock);

        unlock.getView().findViewById(R.id.zb).performClick();
        // The clock is run on far enough that, as the assertion below puts it, no ad can have
        // arrived in time.
        idle(4100);

        assertFalse("no ad arrived in time: the app's no-ad rule unlocks the pack", c.e(context, pack.name));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tappingTheWatermarkOpensItsPanelAndWithoutAnAdItStays() throws Exception {
        ImageEditActivity editor = openEditor();
        // The check runs before any tool is used, so the watermark is there from the moment the
        // photo opens.
        assertNotNull("a free photo carries the watermark", ItemUtils.getBorderItem());

        ItemView itemView = editor.findViewById(R.id.ma);
        ItemUtils.selectItemInHolder(ItemUtils.getImageItem());
        // Drawing once onto a 2000 by 2000 bitmap is what gives the private watermarkRect its
        // bounds, which the touch below aims at.
        itemView.draw(new Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)));
        // The rectangle is private, so reflection reads it.
        Field markField = ItemView.class.getDeclaredField("watermarkRect");
        markField.setAccessible(true);
        RectF mark = (RectF) markField.get(itemView);
        assertFalse("the watermark is drawn", mark.isEmpty());
        // Only ACTION_DOWN is sent, so the panel has to open on the press alone.
        touch(itemView, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, mark.centerX(), mark.centerY());

        assertNotNull("the tap opens the remove-watermark panel", c.a(editor, ImageRemoveMarkFragment.class));

        editor.onBackPressed();
        idle();

        assertNull(c.a(editor, ImageRemoveMarkFragment.class));
        assertNotNull("no Pro and no ad: the watermark stays", ItemUtils.getBorderItem());
        // Closing the panel without Pro or an ad also leaves the limit flag unset.
        assertFalse(ItemHolder.getInstance().isLimitReached());
    }

    @Test
    public void aLockedItemFallsBackAfterTheAdFailsAndStaysLocked() throws Exception {
        // No files are written for this pack, and it is type 1, so the click leads to the unlock
        // panel rather than to a frame.
        StickerPackInfo pack = framePack("adframe", 1, false);
        ImageEditActivity editor = openEditor();
        ImageFrameFragment frames = (ImageFrameFragment) openPanel(editor, R.id.fd, ImageFrameFragment.class);

        clickRow(frames.mRecyclerView, rowOf(pack));
        Fragment unlock = c.a(editor, UnLockStickerFragment.class);
        assertNotNull("a type-1 item opens the unlock-by-ad panel", unlock);

        unlock.getView().findViewById(R.id.zb).performClick();
        // The video fails to load, the interstitial fallback is asked for and fails too; what
        // stays is the short wait for it.
        for (int i = 0; i < 5; i++) {
            // Several idle passes let each step run in turn, for a step that posts the next one.
            idle();
        }

        assertTrue("no ad was watched: the item stays locked", c.e(context, pack.name));
        assertNotNull(c.a(editor, UnLockStickerFragment.class));
        assertEquals(context.getString(R.string.kb),
                ((TextView) unlock.getView().findViewById(R.id.z7)).getText().toString());
        assertEquals(View.GONE, unlock.getView().findViewById(R.id.zb).getVisibility());
        // Both checks confirm that the failed unlock left the photo untouched: there is no frame
        // picture and no ratio.
        assertNull("nothing was applied", frameOnCanvas());
        assertEquals(0f, ItemUtils.getSizeRatio(), 0);
    }

    @Test
    public void anUnlockPanelRebuiltWithItsScreenStillHandsOverItsPack() throws Exception {
        StickerPackInfo pack = framePack("turnframe", 1, true);
        // The controller is kept, not just its activity, because the test needs recreate below.
        ActivityController<ImageEditActivity> editor = EditorTestHost.openEditor(picture(host.newFile("photo.jpg"), 200, 120, Color.RED));
        ImageFrameFragment frames = (ImageFrameFragment) openPanel(editor.get(), R.id.fd, ImageFrameFragment.class);
        clickRow(frames.mRecyclerView, rowOf(pack));
        assertNotNull(c.a(editor.get(), UnLockStickerFragment.class));

        // recreate destroys and rebuilds the activity as a configuration change does. The fragment
        // manager rebuilds the unlock panel, so it is looked up again below rather than reused.
        editor.recreate();
        idle();
        List<String> ready = new ArrayList<>();
        // The listener collects the names of packs whose download succeeded. The test reads that
        // as the pack being handed over.
        CloudStoreManager.DownloadListener listener = new CloudStoreManager.DownloadListener() {
            public void onDownloadStart(String name) {}
            public void onDownloadProgress(String name, int progress) {}
            public void onDownloadSuccess(String name) { ready.add(name); }
            public void onDownloadFailed(String name) {}
        };
        CloudStoreManager.getInstance().addDownloadListener(listener);
        try {
            c.a(editor.get(), UnLockStickerFragment.class).getView().findViewById(R.id.zb).performClick();
            idle(4100);
        } finally {
            // The listener is removed in finally so the singleton never keeps a listener that
            // writes into this test's list, even after a failure.
            CloudStoreManager.getInstance().removeDownloadListener(listener);
        }

        assertTrue("the rebuilt panel's no-ad rule hands over the frame pack", ready.contains(pack.name));
    }

    @Test
    public void theToolsShareTheLockRules() throws Exception {
        // Both packs have files, so whether a click applies a frame depends only on the lock type:
        // 1 for byAd and 2 for paid.
        StickerPackInfo byAd = framePack("adunlockframe", 1, true);
        StickerPackInfo paid = framePack("proframe", 2, true);
        ImageEditActivity editor = openEditor();
        ImageFrameFragment frames = (ImageFrameFragment) openPanel(editor, R.id.fd, ImageFrameFragment.class);

        // Type 2 without Pro: the Pro page, nothing applied.
        clickRow(frames.mRecyclerView, rowOf(paid));
        assertNotNull(c.a(editor, SubscribeProFragment.class));
        assertNull(ItemUtils.getTextValue());
        c.d(editor, SubscribeProFragment.class);
        idle();

        // An unlocked type-1 pack is usable.
        c.a(context, byAd.name, false);
        clickRow(frames.mRecyclerView, rowOf(byAd));
        // With null there is nothing to differ from, so any frame on the canvas ends the wait.
        ImageItem adFrame = awaitNewFrame(null);
        assertEquals(byAd.name, ItemUtils.getTextValue());

        // With Pro (set here as a reported purchase would set it) a type-2 pack is usable: the
        // pack that led to the Pro page comes on by itself, and a tap keeps it.
        c.d(context).edit().putBoolean("SubscribePro", true).apply();
        // Idling lets whatever the changed preference triggers run before the next click.
        idle();
        clickRow(frames.mRecyclerView, rowOf(paid));
        // Passing the first frame means the wait ends only when a different ImageItem has replaced
        // it, so the leftover frame cannot satisfy it.
        awaitNewFrame(adFrame);
        assertEquals(paid.name, ItemUtils.getTextValue());
        assertNull(c.a(editor, SubscribeProFragment.class));
    }

    /**
     * Waits until a frame picture other than the given one is on the canvas.
     */
    private static ImageItem awaitNewFrame(ImageItem previous) {
        // frameOnCanvas rescans the canvas each time it is called, so the two calls in the
        // condition each read the current list.
        waitFor(() -> frameOnCanvas() != null && frameOnCanvas() != previous);
        idle();
        // The canvas is read again after idling, so the frame returned is the one present once the
        // queued work has run.
        return frameOnCanvas();
    }

    // ---- store items the test puts in the catalogues ------------------------------------------

    /**
     * A frame pack with a square cell; with files, its downloaded folder is in place.
     */
    private StickerPackInfo framePack(String name, int activeType, boolean withFiles) throws Exception {
        // Only the packageID depends on the argument. The code below always uses pack.name, as
        // fromJson sets it, and never the name that was passed in.
        JSONObject json = new JSONObject()
                .put("packageID", "com.test.frame." + name)
                .put("activeType", activeType)
                .put("iconSize", "1x1")
                .put("image", new JSONObject().put("pointFs",
                        new JSONArray().put("0,0").put("100,0").put("100,100").put("0,100")));
        StickerPackInfo pack = StickerPackInfo.fromJson(json);
        if (withFiles) {
            File dir = new File(StoragePaths.getFramePath(pack.name));
            // The folder may be left over from an earlier run. The assertion fails only if it
            // neither exists nor can be created.
            assertTrue(dir.isDirectory() || dir.mkdirs());
            // info.json lists "frame", the same name as the transparent picture written last.
            write(new File(dir, "info.json"), "[\"frame\"]");
            write(new File(dir, ".zip"), "zip");
            picture(new File(dir, ".icon"), 64, 64, Color.GRAY);
            picture(new File(dir, "frame"), 64, 64, Color.TRANSPARENT);
        }
        // The pack goes to the end of the list, which is the position rowOf(StickerPackInfo) reads
        // through indexOf.
        CloudStoreManager.getInstance().getFrameList().add(pack);
        added.add(pack);
        return pack;
    }

    private unnamed.LightFxItem lightFxPack(String name, int activeType, int count) throws Exception {
        unnamed.LightFxItem pack = unnamed.LightFxItem.fromJson(new JSONObject()
                .put("packageID", "com.test.lightfx." + name)
                .put("activeType", activeType)
                .put("count", count));
        File dir = new File(StoragePaths.getLightFxPath(pack.name));
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // Files are numbered from 1 to count inclusive. With count 2, the files are name1, name2,
        // icon1 and icon2.
        for (int i = 1; i <= count; i++) {
            picture(new File(dir, pack.name + i), 64, 64, Color.YELLOW);
            picture(new File(dir, "icon" + i), 64, 64, Color.YELLOW);
        }
        CloudStoreManager.getInstance().getLightFxList().add(pack);
        added.add(pack);
        return pack;
    }

    /**
     * The light-FX panel's row of the pack's effect; fills shown with the panel's entries.
     */
    private int rowOf(unnamed.LightFxItem pack, int index, List<LightFxInfo> shown) {
        // The categories' items are put into one flat list in order, so the returned row counts
        // across all categories.
        for (ItemListHolder category : c.c(context)) {
            shown.addAll(category.getItems());
        }
        int row = -1;
        // The loop has no break, so if two entries matched, the last one would win.
        for (int i = 0; i < shown.size(); i++) {
            if (pack.name.equals(shown.get(i).groupName) && shown.get(i).itemIndex == index) {
                row = i;
            }
        }
        // A pack missing from the panel fails the test here, instead of letting a click land on
        // row -1.
        assertTrue(row >= 0);
        return row;
    }

    private static int rowOf(StickerPackInfo pack) {
        // Row 0 is "no frame"; the packs follow in the catalogue's order.
        return CloudStoreManager.getInstance().getFrameList().indexOf(pack) + 1;
    }

    private static ImageItem frameOnCanvas() {
        // The canvas list is copied before the scan, so changes to it during iteration cannot
        // break the loop. The first ImageItem found is returned, or null if there is none.
        for (BaseItem item : new ArrayList<>(ItemUtils.getItems())) {
            if (item instanceof ImageItem) {
                return (ImageItem) item;
            }
        }
        return null;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is written as UTF-8 bytes, and try-with-resources closes the stream even if
            // the write fails.
            out.write(text.getBytes("UTF-8"));
        }
    }

    private ImageEditActivity openEditor() throws Exception {
        // The photo is written as a 200 by 120 red picture before the editor opens on it. get
        // returns the activity from the controller.
        return EditorTestHost.openEditor(picture(host.newFile("photo.jpg"), 200, 120, Color.RED)).get();
    }
}
