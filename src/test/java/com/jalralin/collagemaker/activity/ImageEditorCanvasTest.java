package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.c;

import com.jalralin.collagemaker.fragment.imagefragment.ImageFilterFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 5, 6 and 16 through the real editor: a photo file opens onto the canvas, a tool button
 * opens its panel, and a finger drags a sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The canvas times presses by the clock; instrumented, it runs on Robolectric's clock.
@Config(instrumentedPackages = "com.jalralin.collagemaker.photoproc.graphicsitems")
public class ImageEditorCanvasTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        EditorTestHost.reset(context);
    }

    @After
    public void tearDown() throws Exception {
        EditorTestHost.dropEventBus();
    }

    @Test
    public void openingWithAPhotoPutsItOnTheCanvas() throws Exception {
        File photo = picture(200, 120, Color.RED, "photo.jpg");

        ImageEditActivity editor = openEditor(photo);

        GridImageItem item = ItemUtils.getImageItem();
        assertSame("the photo is the bottom item of the canvas", item, ItemHolder.getInstance().items.get(0));
        assertEquals(photo.getAbsolutePath(), item.getImageUri().getPath());
        Bitmap shown = item.getBitmap();
        assertNotNull(shown);
        assertEquals("the photo keeps its shape", 200 / 120f, shown.getWidth() / (float) shown.getHeight(), 0.05f);
        assertColor(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The canvas takes the photo's shape too, and the loading overlay is gone.
        Rect canvas = PhotoGridManager.getCanvasRect();
        assertEquals(200 / 120f, canvas.width() / (float) canvas.height(), 0.05f);
        assertFalse(editor.isEditLayoutShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ma).getVisibility());
    }

    @Test
    public void aToolButtonOpensItsPanel() throws Exception {
        ImageEditActivity editor = openEditor(picture(200, 200, Color.BLUE, "photo.jpg"));

        editor.findViewById(R.id.f9).performClick();
        idle();

        assertNotNull("the Filter button opens the filter panel", c.a(editor, ImageFilterFragment.class));
    }

    @Test
    public void aDragMovesTheSelectedSticker() throws Exception {
        ImageEditActivity editor = openEditor(picture(200, 120, Color.RED, "photo.jpg"));
        Rect canvas = PhotoGridManager.getCanvasRect();
        EmojiItem sticker = new EmojiItem();
        sticker.setWidth(canvas.width());
        sticker.setHeight(canvas.height());
        sticker.setOffsetX(canvas.width() / 20);
        sticker.setOffsetY(canvas.height() / 20);
        assertTrue(sticker.loadEmoji(Uri.fromFile(picture(64, 64, Color.GREEN, "sticker.png")), 0.2f, "test"));
        ItemUtils.addItemToHolder(sticker);
        ItemView itemView = editor.findViewById(R.id.ma);
        idle();

        PointF start = sticker.getCenter();
        long down = SystemClock.uptimeMillis();
        touch(itemView, down, MotionEvent.ACTION_DOWN, start.x, start.y);
        assertSame("the press selects the sticker", sticker, ItemUtils.getSelectedItem());
        // A move within 200 ms of the press does not drag yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        touch(itemView, down, MotionEvent.ACTION_MOVE, start.x + 25, start.y + 10);
        touch(itemView, down, MotionEvent.ACTION_MOVE, start.x + 30, start.y + 12);
        touch(itemView, down, MotionEvent.ACTION_UP, start.x + 30, start.y + 12);

        PointF end = sticker.getCenter();
        assertEquals(start.x + 30, end.x, 1);
        assertEquals(start.y + 12, end.y, 1);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private File picture(int width, int height, int color, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private ImageEditActivity openEditor(File photo) {
        Intent intent = new Intent(context, ImageEditActivity.class)
                .putExtra("EXTRA_KEY_FILE_PATH", photo.getAbsolutePath());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        waitFor(() -> ItemUtils.hasImageItem() && ItemUtils.getImageItem().getImageWidth() > 0
                && !PhotoGridManager.getInstance(context).isLoading());
        return editor;
    }

    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("#%08X is not near #%08X", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * Runs what is due on the main thread, including the next layout pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Loading runs on a background thread and reports back through the main looper.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
