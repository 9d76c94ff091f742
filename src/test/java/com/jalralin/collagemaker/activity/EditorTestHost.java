/*
 * JUnit rule built on TemporaryFolder, so one @Rule field gives both a scratch directory and
 * isolation. before() creates the folder and then wipes the app's static state; after() drops the
 * event bus and then deletes the folder. The static helpers move work forward only by running
 * Robolectric's paused main looper on virtual time, so each click or touch helper idles
 * afterwards. openEditor, openPanel, openTextEditor and saveFromEditor chain into a scripted path
 * through the editor, and each one waits for its screen to settle before it returns.
 */
package com.jalralin.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.c;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.imagefragment.ImageTextFragment;
import com.jalralin.collagemaker.fragment.imagefragment.TextFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.EmojiItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;
import com.torsavia.glitchvideo.edit.save.SaveManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;
import unnamed.ClickThrottle;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Runs the app's screens in tests. As a rule it is a test's temporary folder, and puts the
 * process-wide state back to a fresh start before the test (with the OpenGL ES 2 a phone reports)
 * and drops the event bus after it. Its static helpers run the main looper, touch views, make
 * pictures and open the photo editor on one.
 */
public final class EditorTestHost extends TemporaryFolder {

    @Override
    protected void before() throws Throwable {
        // super.before() creates the folder; the reset then runs before the test body, so no
        // static state from an earlier test in the same sandbox reaches it.
        super.before();
        reset(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        try {
            // The exception is wrapped because after() can't throw checked exceptions; the
            // AssertionError fails the test.
            dropEventBus();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        super.after();
    }

    private static void reset(Context context) throws Exception {
        // commit() rather than apply() finishes the clear before the method returns.
        c.d(context).edit().clear().commit();
        // Static singletons and flags survive from test to test in one class loader, so each is
        // set back to its starting value.
        ItemUtils.releaseAll();
        ItemUtils.setSizeRatio(0);
        ItemUtils.setTextValue(null);
        ItemHolder.getInstance().setLimitDisabled(false);
        AppState.activityClass = null;
        AppState.hasProFilter = false;
        AppState.hasProGlitch = false;
        AppState.hasLockedItem = false;
        // Singletons are dropped by nulling their static field through reflection; a renamed field
        // makes getDeclaredField throw NoSuchFieldException, which fails every test that uses this
        // rule.
        clearStatic(PhotoGridManager.class, "instance");
        // The video save queue too.
        clearStatic(SaveManager.class, "instance");
        // The bus is dropped here as well as in after(), so a bus left over from a test that
        // didn't use this rule is gone too.
        dropEventBus();
        allowTaps();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 packs major version 2 into the upper 16 bits and minor version 0 into the lower;
        // the ActivityManager shadow then reports OpenGL ES 2.0 to getDeviceConfigurationInfo().
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Taps of earlier tests would still count against the tap throttles, and ButterKnife lets one
     * click through per main-looper turn: a turn dropped at a test's end would block the next.
     */
    public static void allowTaps() throws Exception {
        // lastAllowed must be a static Map, since it is read with get(null); clearing it forgets
        // every earlier tap time.
        Field taps = ClickThrottle.class.getDeclaredField("lastAllowed");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
        // ButterKnife's static enabled flag is forced back to true, which reopens a click gate an
        // earlier test left closed.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
    }

    /**
     * Screens that a test never destroyed would go on hearing the shared event bus in later tests.
     */
    private static void dropEventBus() throws Exception {
        // EventBus.getDefault() builds a new instance when defaultInstance is null, so later
        // registrations go to a fresh bus and the old subscribers can't be reached.
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        // getDeclaredField looks only at owner itself, not its superclasses, and set(null, …)
        // works only for a static field.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A picture of one colour written into the file: a JPEG for a ".jpg" name, else a PNG.
     */
    public static File picture(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a lowercase ".jpg" ending selects JPEG; ".jpeg" or ".JPG" names get PNG bytes.
            // The quality of 95 applies to JPEG, while PNG is lossless and ignores it.
            bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG,
                    95, out);
        }
        return file;
    }

    /**
     * The photo editor opened on the photo as the picker opens it, once the photo is on the canvas.
     */
    public static ActivityController<ImageEditActivity> openEditor(File photo) {
        Context context = RuntimeEnvironment.getApplication();
        // This is the same extra key that HomeFlowTest checks on the picker's and the selector's
        // intents to the editor.
        Intent intent = new Intent(context, ImageEditActivity.class)
                .putExtra("EXTRA_KEY_FILE_PATH", photo.getAbsolutePath());
        // setup() returns before the photo is on the canvas, so readiness is polled below.
        ActivityController<ImageEditActivity> editor = Robolectric.buildActivity(ImageEditActivity.class, intent).setup();
        // All three must hold at once: an image item exists, its width is positive, and the grid
        // manager is no longer loading. If any is missing, polling goes on until the 30 s limit
        // fails the test.
        waitFor(() -> ItemUtils.hasImageItem() && ItemUtils.getImageItem().getImageWidth() > 0
                && !PhotoGridManager.getInstance(context).isLoading());
        return editor;
    }

    /**
     * A tool button of the editor's menu, and the panel it opens.
     */
    public static Fragment openPanel(ImageEditActivity editor, int button, Class<?> panel) {
        // idle() gives anything the click posted, such as a fragment transaction, one frame to run
        // before the lookup.
        editor.findViewById(button).performClick();
        idle();
        Fragment fragment = c.a(editor, panel);
        // A missing panel fails here, before the caller's cast can.
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * The text tool from the menu, then its add button: the text editor opens on a new text.
     */
    public static TextFragment openTextEditor(ImageEditActivity editor) {
        ImageTextFragment tool = (ImageTextFragment) openPanel(editor, R.id.gg, ImageTextFragment.class);
        // The tool's buttons answer one tap a second.
        idle(1100);
        tool.getView().findViewById(R.id.ei).performClick();
        idle();
        TextFragment text = (TextFragment) c.a(editor, TextFragment.class);
        assertNotNull("Add opens the text editor", text);
        // isShown also needs every ancestor to be visible, so this checks the whole branch, not
        // just the one view.
        assertTrue(editor.findViewById(R.id.wz).isShown());
        return text;
    }

    /**
     * Puts the sticker on the canvas, size wide (a share of the canvas), its top left corner at
     * the corner share of the canvas.
     */
    public static void addSticker(EmojiItem sticker, File picture, float corner, float size) {
        // Example: on a 1000x800 canvas, corner 0.25 puts the offset at (250, 200). Width and
        // height are set to the full canvas, and size goes to loadEmoji unchanged.
        Rect canvas = PhotoGridManager.getCanvasRect();
        sticker.setWidth(canvas.width());
        sticker.setHeight(canvas.height());
        sticker.setOffsetX((int) (canvas.width() * corner));
        sticker.setOffsetY((int) (canvas.height() * corner));
        // A false result fails the test before the sticker reaches the holder.
        assertTrue(sticker.loadEmoji(Uri.fromFile(picture), size, "test"));
        ItemUtils.addItemToHolder(sticker);
    }

    /**
     * Save in the editor, then the result screen it opens, once the picture is written.
     */
    public static ActivityController<ImageResultActivity> saveFromEditor(ImageEditActivity editor) {
        // Earlier .jpg results are deleted first, so savedFile's one-file check sees only this
        // save.
        for (File old : savedFiles()) {
            old.delete();
        }
        // The editor's buttons take one tap a second.
        idle(1000);
        editor.findViewById(R.id.g6).performClick();
        // There is no idle between the click and this read, so the start must happen synchronously
        // inside the click; otherwise next is null and the following line throws.
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageResultActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ImageResultActivity> result =
                Robolectric.buildActivity(ImageResultActivity.class, next).setup();
        // Polls until the view becomes VISIBLE; if it never does, the 30 s limit fails the test.
        waitFor(() -> result.get().findViewById(R.id.qf).getVisibility() == View.VISIBLE);
        return result;
    }

    private static File[] savedFiles() {
        // listFiles returns null when the directory is missing or can't be read. That case becomes
        // an empty array, so savedFile's count fails with its message instead of a
        // NullPointerException.
        File[] files = new File(Preferences.getSavePath(RuntimeEnvironment.getApplication()))
                .listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    public static File savedFile() {
        File[] files = savedFiles();
        // The count must be exactly one: zero means the save never finished, and two or more mean
        // stale files survived or the save wrote twice.
        assertEquals("one picture is saved", 1, files.length);
        return files[0];
    }

    public static void clickRow(RecyclerView list, int position) {
        // Scrolling first gets the row bound; an off-screen position has no holder until a layout
        // pass, which idle() runs.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is shown", holder);
        holder.itemView.performClick();
        idle();
    }

    public static void touch(View view, long downTime, int action, float x, float y) {
        // eventTime is now, while downTime comes from the caller, so every event of one gesture
        // must be given the same downTime. The final 0 is the meta state.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled right after dispatch, so handlers must not keep a reference to it.
        event.recycle();
        idle();
    }

    /**
     * The next activity the app was asked to start of this class, or null.
     */
    public static Intent startedActivity(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each getNextStartedActivity call removes its intent from the queue, so starts that don't
        // match are thrown away, and a second call for the same class returns a later start.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents have no component and are skipped.
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    public static void assertColor(int expected, int actual) {
        // Only red, green and blue are compared, each within 39; alpha is ignored. Example:
        // #FFFF0000 against #FFE81010 differs by 23, 16 and 16, and passes.
        assertTrue(String.format("#%08X is not near #%08X", actual, expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /**
     * Runs what is due on the main thread a frame ahead, including the next layout pass.
     */
    public static void idle() {
        // 20 ms is just over one 60 Hz frame of 16.7 ms.
        idle(20);
    }

    public static void idle(long millis) {
        // The paused looper runs every task due within the window and moves the virtual clock
        // forward; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Loading, saving and exports run on background threads and report back through the main
     * looper: runs it 20 ms on at a time until done.
     */
    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 20);
    }

    public static void waitFor(BooleanSupplier done, long stepMs) {
        // The 30 s limit is real wall-clock time, unlike idle's virtual time, because background
        // threads run in real time.
        long end = System.currentTimeMillis() + 30000;
        // Idling once before the first check means pending main-thread work runs even when the
        // condition already holds.
        idle(stepMs);
        while (!done.getAsBoolean()) {
            // The check comes before the sleep, so a condition that never holds fails with "timed
            // out" about 30 s in.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives background threads time to post their results; idling alone
                // only moves the virtual clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(stepMs);
        }
    }
}
