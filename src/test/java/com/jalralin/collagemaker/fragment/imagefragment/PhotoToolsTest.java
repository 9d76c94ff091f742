/*
 * Drives the real image editor under Robolectric with native graphics to check the photo tools
 * from click to result. Choices in the filter and glitch lists must land in the selected photo's
 * FilterParams, and slider drags must change their strength. Adjust rows must rotate, flip and
 * brighten the photo item, and the crop screen must hand a cropped photo back to the editor. Each
 * test opens the editor on a generated 200×120 picture through EditorTestHost, opens one panel,
 * then acts on that panel's RecyclerView or SeekBar. Results are read back through
 * ItemUtils.getImageItem after each step, so every check sees the item's state at that moment.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import static com.jalralin.collagemaker.activity.EditorTestHost.assertColor;
import static com.jalralin.collagemaker.activity.EditorTestHost.clickRow;
import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.openEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.openPanel;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static com.jalralin.collagemaker.activity.EditorTestHost.saveFromEditor;
import static com.jalralin.collagemaker.activity.EditorTestHost.savedFile;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.app.c;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageCropActivity;
import com.jalralin.collagemaker.activity.ImageEditActivity;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.jalralin.collagemaker.widget.CropImageView;
import com.jalralin.collagemaker.widget.SeekBarWithTextView;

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
import java.io.FileOutputStream;

import unnamed.FilterParams;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 7 to 10 through the real editor: the filter and glitch lists with their strength, the
 * adjust tools (rotate, flip, a slider) and the crop round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {

    /**
     * Being a JUnit rule, it runs around every test and supplies the files each test writes its
     * photo into through newFile.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Context context;

    @Before
    public void setUp() {
        // Robolectric's application, so the Pro flag write and the PhotoGridManager lookup reach
        // the same app the editor runs in.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aFilterChoiceSetsThePhotoFilterWithItsStrength() throws Exception {
        ImageEditActivity editor = openEditor(photo(Color.RED)).get();
        BaseImageFilterFragment filters = openList(editor, R.id.f9, ImageFilterFragment.class);

        // Row 1 is picked, not row 0. Choosing it must set the filter id, start at full strength
        // and show the strength slider.
        clickRow(filters.recyclerView, 1);

        FilterParams params = photoParams();
        assertEquals("Bright", filters.getSelectedItem().getName());
        assertEquals(10001, params.getFilterId());
        assertEquals(1f, params.getIntensity(), 0.001f);
        assertEquals(View.VISIBLE, filters.seekBarLayout.getVisibility());

        // Step 75 must give intensity 0.75, so the filter reads the slider's step over 100. The
        // next asserts check that the glitch and the Pro flag are not touched by a plain filter.
        drag(filters.seekBar, 75);
        assertEquals(0.75f, photoParams().getIntensity(), 0.001f);
        assertEquals("the glitch is left alone", 0, photoParams().getEffectId());
        assertFalse(AppState.hasProFilter);

        // Although the slider was left at 75, choosing another row must reset intensity to 1.
        clickRow(filters.recyclerView, 2);
        assertEquals(10002, photoParams().getFilterId());
        assertEquals("a new filter starts at full strength", 1f, photoParams().getIntensity(), 0.001f);
    }

    @Test
    public void aGlitchChoiceSetsTheEffectWithItsStrength() throws Exception {
        ImageEditActivity editor = openEditor(photo(Color.BLUE)).get();
        BaseImageFilterFragment glitches = openList(editor, R.id.fe, ImageGlitchFragment.class);

        clickRow(glitches.recyclerView, 1);

        FilterParams params = photoParams();
        assertEquals(1, params.getEffectId());
        assertEquals("GPUGlitchFilter", params.getEffectName());
        assertEquals(100f, params.getEffectStrength(), 0);
        assertEquals(View.VISIBLE, glitches.seekBarLayout.getVisibility());

        // Unlike the filter's 0 to 1 scale, glitch strength keeps the slider's own scale: step 40
        // gives strength 40, and a fresh choice starts at 100.
        drag(glitches.seekBar, 40);
        assertEquals(40f, photoParams().getEffectStrength(), 0);
        assertEquals("the colour filter is left alone", 0, photoParams().getFilterId());
        assertFalse(AppState.hasProGlitch);
    }

    @Test
    public void aProGlitchMarksTheSaveUntilPro() throws Exception {
        ImageEditActivity editor = openEditor(photo(Color.GREEN)).get();
        BaseImageFilterFragment glitches = openList(editor, R.id.fe, ImageGlitchFragment.class);

        // Row 2 is a Pro glitch. It is still applied, since the effect id changes, but
        // hasProGlitch is set and the view R.id.mt is made visible.
        clickRow(glitches.recyclerView, 2);

        assertEquals(32770, photoParams().getEffectId());
        assertTrue("a Pro glitch is applied but marked", AppState.hasProGlitch);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.mt).getVisibility());

        // The SubscribePro flag is stored true before the next click so that choice sees it. The
        // Pro row 3 must then leave hasProGlitch false.
        c.d(context).edit().putBoolean("SubscribePro", true).apply();
        clickRow(glitches.recyclerView, 3);
        assertEquals(32771, photoParams().getEffectId());
        assertFalse("with Pro nothing is marked", AppState.hasProGlitch);
    }

    @Test
    public void aTurnedAndFlippedPhotoIsSavedAsTheCanvasShowsIt() throws Exception {
        // A landscape photo, red on the left and blue on the right.
        Bitmap halves = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        // The left half, x 0 to 100, is red and the rest blue. Sampling at a quarter and three
        // quarters of the width keeps the checks away from the seam, where JPEG blurs the colours.
        halves.eraseColor(Color.BLUE);
        new Canvas(halves).drawRect(0, 0, 100, 120, paint(Color.RED));
        File photo = host.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            halves.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Saving writes to external storage, so the shadow storage state is set to mounted before
        // the editor opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageEditActivity editor = openEditor(photo).get();
        ImageAdjustFragment adjust = openAdjust(editor);

        // A save before any tool is used gives the baseline: 200 wide by 120 high must stay
        // landscape.
        saveFromEditor(editor);
        // Decoding the saved file checks the pixels actually written by the save, not what the
        // canvas shows.
        Bitmap out = BitmapFactory.decodeFile(savedFile().getAbsolutePath());
        assertTrue("unturned, it saves as before", out.getWidth() > out.getHeight());
        assertColor(Color.RED, out.getPixel(out.getWidth() / 4, out.getHeight() / 2));
        assertColor(Color.BLUE, out.getPixel(out.getWidth() * 3 / 4, out.getHeight() / 2));

        // Rotate turns it a quarter clockwise: the red side comes to the top.
        clickRow(adjust.recyclerView, 1);
        saveFromEditor(editor);
        out = BitmapFactory.decodeFile(savedFile().getAbsolutePath());
        assertTrue("turned, it saves upright", out.getHeight() > out.getWidth());
        assertColor(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 4));
        assertColor(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() * 3 / 4));

        // Flip Vertical mirrors the turned photo top to bottom: red comes to the bottom.
        clickRow(adjust.recyclerView, 3);
        // The flip is saved on top of the earlier rotation, so it acts on the portrait image.
        saveFromEditor(editor);
        out = BitmapFactory.decodeFile(savedFile().getAbsolutePath());
        assertColor(Color.BLUE, out.getPixel(out.getWidth() / 2, out.getHeight() / 4));
        assertColor(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() * 3 / 4));
    }

    @Test
    public void adjustFlipsRotatesAndBrightens() throws Exception {
        ImageEditActivity editor = openEditor(photo(Color.RED)).get();
        ImageAdjustFragment adjust = openAdjust(editor);
        // Taken before the clicks. Flip is checked on this reference, while rotation is read from
        // a fresh getImageItem call.
        GridImageItem photo = ItemUtils.getImageItem();

        clickRow(adjust.recyclerView, 2);
        assertTrue("Flip Horizontal mirrors the photo", photo.isFlipX());

        clickRow(adjust.recyclerView, 1);
        assertEquals("Rotate turns the photo a quarter", 90f, ItemUtils.getImageItem().getRotation(), 0);

        // Row 4 opens a slider tool; choosing it must show the slider layout.
        clickRow(adjust.recyclerView, 4);
        assertEquals(View.VISIBLE, adjust.seekBarLayout.getVisibility());
        // The brightness slider runs from -50 to 50: 75 steps from its start is +25, half bright.
        drag(adjust.seekBar, 75);
        // +25 over the slider's half range of 50 gives 25 / 50 = 0.5.
        assertEquals(0.5f, photoParams().getBrightness(), 0.001f);
    }

    @Test
    public void aCropComesBackAsACroppedPhoto() throws Exception {
        ActivityController<ImageEditActivity> controller = openEditor(photo(Color.RED));
        ImageEditActivity editor = controller.get();
        ImageAdjustFragment adjust = openAdjust(editor);

        // Row 0 does not change the photo in place; it starts ImageCropActivity. Robolectric does
        // not launch started activities, so the intent is taken from the shadow and the crop
        // activity is built by hand.
        clickRow(adjust.recyclerView, 0);
        Intent toCrop = shadowOf(editor).getNextStartedActivity();
        assertNotNull("Crop opens the crop screen", toCrop);
        assertEquals(ImageCropActivity.class.getName(), toCrop.getComponent().getClassName());

        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, toCrop).setup().get();
        // Lets the crop view lay out, so its width and height are known before the touch points
        // are worked out.
        idle();
        CropImageView cropView = crop.findViewById(R.id.crop_view);
        // The photo fills the view's width or height; the right-bottom corner of the frame is
        // dragged to the middle of the photo's width.
        float scale = Math.min(cropView.getWidth() / 200f, cropView.getHeight() / 120f);
        // The photo is centred, so its right and bottom edges sit halfway across the spare room.
        // For a 400×300 view: scale = min(2, 2.5) = 2, the photo is 400×240, right = (400 + 400) /
        // 2 = 400 and bottom = (300 + 240) / 2 = 270.
        float right = (cropView.getWidth() + 200 * scale) / 2;
        float bottom = (cropView.getHeight() + 120 * scale) / 2;
        long down = SystemClock.uptimeMillis();
        // Touching one pixel inside the corner grabs the frame there. Moving left by 100 photo
        // pixels (100 × scale on screen) takes the right edge from 1.0 to 0.5, since getCropRect
        // reports fractions of the photo.
        touch(cropView, down, MotionEvent.ACTION_DOWN, right - 1, bottom - 1);
        touch(cropView, down, MotionEvent.ACTION_MOVE, right - 1 - 100 * scale, bottom - 1);
        touch(cropView, down, MotionEvent.ACTION_UP, right - 1 - 100 * scale, bottom - 1);
        assertEquals(0.5f, cropView.getCropRect().right, 0.02f);

        // Apply must finish the crop screen and start the editor with FROM_CROP and a parcelled
        // ISCropFilter. Its ratio is the kept width 100 over the full height 120, about 0.83.
        crop.findViewById(R.id.crop_apply).performClick();
        Intent back = shadowOf(crop).getNextStartedActivity();
        assertTrue(crop.isFinishing());
        assertEquals(ImageEditActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("FROM_CROP", false));
        ISCropFilter cropFilter = back.getParcelableExtra("CROP_FILTER");
        assertTrue(cropFilter.isCropped());
        assertEquals(100 / 120f, cropFilter.getRatio(), 0.05f);

        // newIntent hands the result to the running editor. The crop lands later, so waitFor polls
        // until the item is cropped, has a bitmap and the grid manager is no longer loading.
        controller.newIntent(back);
        waitFor(() -> ItemUtils.hasImageItem() && ItemUtils.getImageItem().getCropFilter().isCropped()
                && ItemUtils.getImageItem().getBitmap() != null
                && !PhotoGridManager.getInstance(context).isLoading());
        // The shown bitmap's width over height must then match the crop ratio within 0.05.
        Bitmap shown = ItemUtils.getImageItem().getBitmap();
        assertEquals("the photo now has the cropped shape", 100 / 120f,
                shown.getWidth() / (float) shown.getHeight(), 0.05f);
    }

    /**
     * Writes a solid 200×120 picture to photo.jpg in the rule's folder. These sizes are the 200
     * and 120 used in the crop arithmetic.
     */
    private File photo(int color) throws Exception {
        return picture(host.newFile("photo.jpg"), 200, 120, color);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * Read again on every call so checks made after a click or drag see the item's current filter
     * params.
     */
    private FilterParams photoParams() {
        return ItemUtils.getImageItem().getGpuFilter().getFilterParams();
    }

    /**
     * The cast means only panels that extend BaseImageFilterFragment may be passed.
     */
    private BaseImageFilterFragment openList(ImageEditActivity editor, int button, Class<?> panel) {
        BaseImageFilterFragment fragment = (BaseImageFilterFragment) openPanel(editor, button, panel);
        // The list is filled once the photo's thumbnail is ready.
        waitFor(() -> fragment.recyclerView.getAdapter() != null
                && fragment.recyclerView.getAdapter().getItemCount() > 0);
        return fragment;
    }

    private static ImageAdjustFragment openAdjust(ImageEditActivity editor) {
        // Opens ImageAdjustFragment through its editor button; the adjust tests then click rows of
        // its recyclerView.
        return (ImageAdjustFragment) openPanel(editor, R.id.ej, ImageAdjustFragment.class);
    }

    /**
     * A finger drag of the slider to the given step of its bar.
     */
    private static void drag(SeekBarWithTextView slider, int step) {
        SeekBar bar = slider.findViewById(R.id.t0);
        bar.setProgress(step);
        // setProgress reports a change not made by the user, so the listener is called once more
        // with fromUser true, as a real drag would report. idle then runs any work the listener
        // posted.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, step, true);
        idle();
    }
}
