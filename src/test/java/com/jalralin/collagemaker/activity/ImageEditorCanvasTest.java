/*
 * Drives the real image editor under Robolectric with native graphics. Each test writes a
 * generated picture file, opens the editor on it through EditorTestHost, then checks the shared
 * ItemHolder and ItemUtils state or the ItemView found under R.id.ma. The first test checks the
 * loaded photo item and the canvas rectangle. The second clicks a tool button and looks up the
 * panel fragment. The third feeds MotionEvents to the ItemView to move and then turn a sticker.
 * The touch handling depends on time, so idle(...) advances the clock between a press and its
 * moves.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.activity.EditorTestHost.addSticker;
import static com.jalralin.collagemaker.activity.EditorTestHost.assertColor;
import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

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
    public final EditorTestHost host = new EditorTestHost();

    @Test
    public void openingWithAPhotoPutsItOnTheCanvas() throws Exception {
        // A 200x120 picture has a ratio of about 1.667. Later checks compare ratios within 0.05,
        // so a loader that scales the photo down still passes as long as the shape is kept.
        File photo = picture(host.newFile("photo.jpg"), 200, 120, Color.RED);

        ImageEditActivity editor = openEditor(photo).get();

        GridImageItem item = ItemUtils.getImageItem();
        // Index 0 of the holder's list must be the photo itself, with stickers and overlays
        // stacked above it.
        assertSame("the photo is the bottom item of the canvas", item, ItemHolder.getInstance().items.get(0));
        assertEquals(photo.getAbsolutePath(), item.getImageUri().getPath());
        Bitmap shown = item.getBitmap();
        assertNotNull(shown);
        assertEquals("the photo keeps its shape", 200 / 120f, shown.getWidth() / (float) shown.getHeight(), 0.05f);
        // The centre pixel is sampled because edge pixels can blend with the background after
        // scaling.
        assertColor(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        // The canvas takes the photo's shape too, and the loading overlay is gone.
        Rect canvas = PhotoGridManager.getCanvasRect();
        // The canvas rectangle is checked by ratio, not size, since its pixel size depends on the
        // view's layout.
        assertEquals(200 / 120f, canvas.width() / (float) canvas.height(), 0.05f);
        assertFalse(editor.isEditLayoutShowing());
        // The ItemView that draws the canvas must be visible once loading ends.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ma).getVisibility());
    }

    @Test
    public void aToolButtonOpensItsPanel() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 200, 200, Color.BLUE)).get();

        editor.findViewById(R.id.f9).performClick();
        // performClick only queues the fragment transaction; idle() lets it commit before the
        // lookup.
        idle();

        assertNotNull("the Filter button opens the filter panel", c.a(editor, ImageFilterFragment.class));
    }

    @Test
    public void aDragMovesTheSelectedStickerAndItsHandleTurnsIt() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 200, 120, Color.RED)).get();
        EmojiItem sticker = new EmojiItem();
        // The sticker is a 64x64 green picture placed through the host helper, so it lies over the
        // red photo.
        addSticker(sticker, picture(host.newFile("sticker.png"), 64, 64, Color.GREEN), 0.05f, 0.2f);
        ItemView itemView = editor.findViewById(R.id.ma);
        // Lets pending loading and layout finish, so the sticker's centre is in view coordinates
        // before the press.
        idle();

        PointF start = sticker.getCenter();
        // Every event of the gesture shares this down time, as one real gesture would.
        long down = SystemClock.uptimeMillis();
        touch(itemView, down, MotionEvent.ACTION_DOWN, start.x, start.y);
        assertSame("the press selects the sticker", sticker, ItemUtils.getSelectedItem());
        // A move within 200 ms of the press does not drag yet.
        idle(250);
        // Two moves add up to an offset of (30, 12). The first may be used only to start the drag,
        // and the final centre is compared against the second.
        touch(itemView, down, MotionEvent.ACTION_MOVE, start.x + 25, start.y + 10);
        touch(itemView, down, MotionEvent.ACTION_MOVE, start.x + 30, start.y + 12);
        touch(itemView, down, MotionEvent.ACTION_UP, start.x + 30, start.y + 12);

        PointF end = sticker.getCenter();
        // One pixel of tolerance allows for float rounding in the item's matrix.
        assertEquals(start.x + 30, end.x, 1);
        assertEquals(start.y + 12, end.y, 1);

        // Its turn handle, at the corner: the press redraws the layer, the drag turns the sticker.
        itemView.draw(new Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888)));
        // The private field copyRect is read by reflection after a draw pass, so renaming it
        // breaks this test.
        Field handleField = ItemView.class.getDeclaredField("copyRect");
        handleField.setAccessible(true);
        RectF handle = (RectF) handleField.get(itemView);
        // The invalidation flag is cleared so the next assertion sees only the redraw the handle
        // press asks for.
        shadowOf(itemView).clearWasInvalidated();
        down = SystemClock.uptimeMillis();
        touch(itemView, down, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        assertTrue(shadowOf(itemView).wasInvalidated());
        // The finger goes an eighth of a turn round the centre: so does the sticker, whose top edge
        // then spans its width over the square root of 2 across.
        float width = sticker.getMappedRect().width();
        double angle = Math.PI / 4;
        float dx = handle.centerX() - end.x;
        // (dx, dy) runs from the sticker's centre to the handle. Turning it by 45 degrees gives
        // the finger's end point. For example, (40, 0) becomes about (28.3, 28.3).
        float dy = handle.centerY() - end.y;
        float x = end.x + (float) (dx * Math.cos(angle) - dy * Math.sin(angle));
        float y = end.y + (float) (dx * Math.sin(angle) + dy * Math.cos(angle));
        // As with the drag, a move within 200 ms of the press would be ignored.
        idle(250);
        // The first move only takes the gesture past the touch slop.
        touch(itemView, down, MotionEvent.ACTION_MOVE, x, y);
        touch(itemView, down, MotionEvent.ACTION_MOVE, x, y);
        touch(itemView, down, MotionEvent.ACTION_UP, x, y);
        // The tolerance is 5% of the original width.
        assertEquals(width / Math.sqrt(2), sticker.getMappedRect().width(), width * 0.05);
    }
}
