/*
 * Runs the save flow from the editor to the result screen. Each test opens the editor on a
 * generated photo and sometimes adds a sticker. saveFromEditor then returns the result activity's
 * controller, and savedFile gives the written picture. The tests decode that file to check its
 * pixels and size, and read retry sizes from a sticker subclass that records each bitmap it is
 * drawn into. They also cover the Pro-content prompt, the share list, preview and rating, and
 * leaving the result screen. External storage is marked mounted before every test, so code that
 * checks the storage state finds it writable.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.activity.EditorTestHost.addSticker;
import static com.jalralin.collagemaker.activity.EditorTestHost.assertColor;
import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.saveFromEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.savedFile;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.c;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.ImagePreviewFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnlockEffectsFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 20-23 through the real screens: a red photo is opened in the editor, a green sticker is put
 * on it, Save writes the picture and the result screen shows, shares, previews it and goes home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSaveResultTest {

    @Rule
    public final EditorTestHost host = new EditorTestHost();

    /**
     * The application context, used for the package manager and for preference calls.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before each test, because Robolectric's environment state is reset between tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void saveWritesAJpegShowingThePhotoAndTheSticker() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 300, Color.RED)).get();
        // The test subclass is used so that drawInto runs through the recorder when the picture is
        // saved.
        addSticker(new StickerItemForTest(), picture(host.newFile("sticker.png"), 100, 100, Color.GREEN), 0.3f, 0.4f);

        ActivityController<ImageResultActivity> result = saveFromEditor(editor);

        File saved = savedFile();
        Bitmap out = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull("the saved file is a picture", out);
        // Square output from a 300x300 photo means neither side was cropped or stretched.
        assertEquals("the photo's square shape is kept", out.getWidth(), out.getHeight());
        // The photo away from the sticker (and from the watermark, bottom right)...
        assertColor(Color.RED, out.getPixel(out.getWidth() / 10, out.getHeight() / 10));
        // ...and the sticker over the middle of it.
        assertColor(Color.GREEN, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));

        // The result screen shows the saved picture.
        ImageResultActivity screen = result.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qf).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sb).getVisibility());
        ImageView thumbnail = screen.findViewById(R.id.rw);
        // The thumbnail loads asynchronously, so the test polls until a drawable is set, not just
        // once.
        waitFor(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void anOutOfMemorySaveIsRetriedAtTheNextSmallerSize() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 1000, 1000, Color.RED)).get();
        StickerItemForTest sticker = new StickerItemForTest();
        // Only the first drawInto throws, so exactly one retry is expected.
        sticker.failFirstSave = true;
        addSticker(sticker, picture(host.newFile("sticker.png"), 100, 100, Color.GREEN), 0.3f, 0.4f);

        saveFromEditor(editor);

        // 1024 is the first step for a 1000 px photo (capped at 1000); after running out of
        // memory the next step, 960, is tried.
        assertEquals(2, sticker.savedWidths.size());
        assertEquals(1000, (int) sticker.savedWidths.get(0));
        assertEquals(960, (int) sticker.savedWidths.get(1));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header's size and allocates no pixels. The 960x960
        // file shows the retried size is what was written.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(savedFile().getAbsolutePath(), bounds);
        assertEquals(960, bounds.outWidth);
        assertEquals(960, bounds.outHeight);
    }

    @Test
    public void saveWithProContentAsksFirstAndRemovingItLetsTheSaveGoOn() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 300, Color.RED)).get();
        // This is a static flag, so it outlives the test. The removal click below must clear it,
        // as asserted at 275.
        AppState.hasProFilter = true;

        // Save is pressed directly here, not through saveFromEditor, because the save must stop at
        // the prompt.
        editor.findViewById(R.id.g6).performClick();
        idle();
        // No started activity means the result screen was not launched and nothing was saved.
        assertNull("nothing is saved yet", shadowOf(editor).getNextStartedActivity());
        UnlockEffectsFragment unlock = (UnlockEffectsFragment) c.a(editor, UnlockEffectsFragment.class);
        assertNotNull(unlock);
        assertFalse("no purchase was made", c.h(context));
        String tip = ((TextView) unlock.getView().findViewById(R.id.z6)).getText().toString();
        // The tip text is matched by its prefix, so any text after the price line does not matter.
        assertTrue("the default price stands in the tip: " + tip, tip.startsWith("Pro costs $3.99 a year."));

        // Clicking this button in the unlock panel clears the Pro flag and closes the panel, as
        // the next two assertions check.
        unlock.getView().findViewById(R.id.yu).performClick();
        idle();
        assertFalse(AppState.hasProFilter);
        assertNull(c.a(editor, UnlockEffectsFragment.class));

        // With the flag cleared, the normal save path runs and writes a file.
        saveFromEditor(editor);
        assertNotNull(savedFile());
    }

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 300, Color.RED)).get();
        ImageResultActivity screen = saveFromEditor(editor).get();
        File saved = savedFile();

        // "Other" (first target) goes through the system chooser.
        shareTarget(screen, 0).itemView.performClick();
        // getNextStartedActivity consumes the intent it returns, so the call after the second
        // click sees only that click's intent.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real send intent in EXTRA_INTENT, and that inner intent is the one
        // checked.
        assertSendsFile(chooser.getParcelableExtra(Intent.EXTRA_INTENT), saved);

        // An installed app (WhatsApp, fourth target) gets the file directly.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing through the shadow PackageManager makes the package look present. The idle()
        // after it lets the screen pick up the change before row 3 is clicked.
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        idle();
        shareTarget(screen, 3).itemView.performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        // For an installed target, the send intent is addressed to that package, with no chooser
        // in between.
        assertEquals("com.whatsapp", send.getPackage());
        assertSendsFile(send, saved);
    }

    @Test
    public void previewOpensFullScreenAndRatingIsAskedOnTheThirdSave() throws Exception {
        // With two saves already counted, this save is the third one, and that is when the rating
        // prompt is expected.
        Preferences.setSavedCount(context, 2);
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 300, Color.RED)).get();
        ImageResultActivity screen = saveFromEditor(editor).get();
        idle();
        assertNotNull("the third save asks for a rating",
                screen.getSupportFragmentManager().findFragmentByTag("Give5RateFragment"));

        screen.findViewById(R.id.rs).performClick();
        idle();
        // The preview fragment is found by a tag equal to its class name.
        ImagePreviewFragment preview = (ImagePreviewFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(ImagePreviewFragment.class.getName());
        assertNotNull(preview);
        assertNotNull(preview.getView().findViewById(R.id.q7));
    }

    @Test
    public void homeAndBackLeaveTheResultScreen() throws Exception {
        ImageEditActivity editor = openEditor(picture(host.newFile("photo.jpg"), 300, 300, Color.RED)).get();
        ActivityController<ImageResultActivity> result = saveFromEditor(editor);
        // The editor is gone, so the result screen sits right on the home screen.
        assertTrue(editor.isFinishing());

        result.get().findViewById(R.id.fg).performClick();
        Intent home = shadowOf(result.get()).getNextStartedActivity();
        // Home starts MainActivity by its component and finishes the result screen.
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(result.get().isFinishing());

        // A second editor and save round gives a fresh result screen to test Back on.
        ImageResultActivity screen = saveFromEditor(openEditor(picture(host.newFile("other.jpg"), 300, 300, Color.BLUE)).get()).get();
        screen.onBackPressed();
        assertTrue("back closes the result screen, back to home", screen.isFinishing());
    }

    /**
     * A sticker that notes the width of every picture it is saved into, and can run out of memory
     * the first time.
     */
    private static class StickerItemForTest extends EmojiItem {
        /**
         * Widths are recorded in call order, so index 0 is the first save attempt.
         */
        final List<Integer> savedWidths = new ArrayList<>();
        boolean failFirstSave;

        @Override
        public void drawInto(Bitmap bmp) {
            // The width is recorded before the throw, so the failed attempt still shows in
            // savedWidths.
            savedWidths.add(bmp.getWidth());
            if (failFirstSave && savedWidths.size() == 1) {
                // OutOfMemoryError is thrown from inside drawInto, the way an allocation failure
                // during the save would surface.
                throw new OutOfMemoryError("test");
            }
            super.drawInto(bmp);
        }
    }

    private RecyclerView.ViewHolder shareTarget(ImageResultActivity screen, int position) {
        // idle() lets the share list's adapter post its rows before a holder is looked up.
        idle();
        RecyclerView list = screen.findViewById(R.id.tl);
        // findViewHolderForAdapterPosition returns null until a layout pass has placed the row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // No layout pass came yet: lay the list out across a phone's width.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull(holder);
        return holder;
    }

    private static void assertSendsFile(Intent send, File file) {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the URI's last segment is compared, so any content URI whose path ends in the
        // file's name passes.
        assertEquals(file.getName(), stream.getLastPathSegment());
    }
}
