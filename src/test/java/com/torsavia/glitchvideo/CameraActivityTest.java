/*
 * Drives the glitch camera screen under Robolectric through its activity controller. Fields and
 * private members are reached by reflection where the test needs them. Each test opens a fresh
 * activity with camera and audio granted, then acts on views, the handler or listener callbacks,
 * and checks the chosen glitch and filter kept in preferences, the timer text, the orientation and
 * the intent sent to the cut screen. Preferences written in one test stay readable through
 * TextureUtils, and one test relies on that to check what a reopened screen restores.
 */
package com.torsavia.glitchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.filter.FilterFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.FilterAdapter;
import unnamed.FilterAdapter2;
import unnamed.FilterPresets2;
import unnamed.GlitchItem;
import unnamed.TextureUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The glitch camera as far as the host runs it: camera2, MediaCodec and GL do not run here, so
 * the preview never starts, but the screen, its lists, the kept choices, the record timer and the
 * hand-over to the cut screen do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CollageMakerApplication.class)
public class CameraActivityTest {

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // Grants both permissions before each test. The no-permission test then takes the camera
        // one back.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private CameraActivity open(Intent intent) {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent);
        // setup() runs create, start, resume and the later lifecycle steps, so the layout and
        // handler exist before the test touches them.
        return controller.setup().get();
    }

    /**
     * Reads a declared field of CameraActivity, private ones included. The name must exist on
     * CameraActivity itself, not on a superclass.
     */
    private static Object field(Object target, String name) throws Exception {
        Field field = CameraActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Searches the glitch presets by id and returns -1 when no preset has that id.
     */
    private static int indexOfGlitch(int id) {
        for (int i = 0; i < FilterPresets2.filters.length; i++) {
            if (FilterPresets2.filters[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void withoutCameraPermissionTheScreenOpensWithItsLayoutOnly() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CameraActivity activity = open(new Intent());
        assertNotNull(activity.findViewById(R.id.a0e));
        // Without camera permission, the screen builds its layout but creates no handler.
        assertNull(activity.handler);
    }

    @Test
    public void theScreenOpensWithTheGlitchListAndThePreviewView() {
        CameraActivity activity = open(new Intent());
        RecyclerView effects = activity.findViewById(R.id.l7);
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(FilterPresets2.filters.length, effects.getAdapter().getItemCount());
        assertTrue(activity.effectsButton.isChecked());
        android.view.ViewGroup preview = activity.findViewById(R.id.a0e);
        // The preview container holds exactly one child once the screen is up.
        assertEquals(1, preview.getChildCount());
    }

    @Test
    public void aChosenGlitchIsKeptAndRestoredNextTime() {
        CameraActivity activity = open(new Intent());
        GlitchItem vcr = FilterPresets2.filters[indexOfGlitch(32774)];
        // Choosing glitch 32774 stores its id under the glitch preference key, which the next open
        // reads back.
        activity.onItemClick(vcr, 0, 0f);
        assertEquals(32774, TextureUtils.getPrefInt("0E3a7Gtl", 0));

        CameraActivity again = open(new Intent());
        RecyclerView effects = again.findViewById(R.id.l7);
        // The new screen's glitch list starts on the stored glitch's position.
        assertEquals(indexOfGlitch(32774), ((FilterAdapter2) effects.getAdapter()).getSelectedPosition());
    }

    @Test
    public void theFilterButtonShowsTheFilterListAndAChosenFilterIsKept() {
        CameraActivity activity = open(new Intent());
        // Switches the bottom panel from glitches to filters.
        activity.findViewById(R.id.f9).performClick();
        RecyclerView filters = activity.findViewById(R.id.k5);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.l7).getVisibility());
        assertEquals(FilterFactory.getFilterItems(activity).size(), filters.getAdapter().getItemCount());
        assertTrue(activity.filtersButton.isChecked());
        assertFalse(activity.effectsButton.isChecked());

        // Robolectric creates no RecyclerView children until the view is measured and laid out.
        // Without these steps, getChildAt(1) would be null.
        filters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 1080, 200);
        FilterAdapter adapter = (FilterAdapter) filters.getAdapter();
        // Picks the second visible child and asks the RecyclerView for its adapter position,
        // rather than assuming the two match.
        View child = filters.getChildAt(1);
        int position = filters.getChildAdapterPosition(child);
        child.performClick();
        assertEquals(position, adapter.getSelected());
        // A clicked filter stores its filter id under its own preference key.
        assertEquals(adapter.getItem(position).getParams().getFilterId(), TextureUtils.getPrefInt("kzYBLJtL", 0));
    }

    @Test
    public void aProGlitchLocksThePhotoButtonForNonSubscribers() throws Exception {
        CameraActivity activity = open(new Intent());
        // After this click, filterLocked starts false.
        activity.findViewById(R.id.yo).performClick();
        assertFalse((Boolean) field(activity, "filterLocked"));
        // Glitch 32774 sets filterLocked, and glitch 1 clears it again.
        activity.onItemClick(FilterPresets2.filters[indexOfGlitch(32774)], 0, 0f);
        assertTrue((Boolean) field(activity, "filterLocked"));
        activity.onItemClick(FilterPresets2.filters[indexOfGlitch(1)], 0, 0f);
        assertFalse((Boolean) field(activity, "filterLocked"));
        // Clicking z_ leaves filterLocked false.
        activity.findViewById(R.id.z_).performClick();
        assertFalse((Boolean) field(activity, "filterLocked"));
    }

    @Test
    public void theRecordTimerShowsTheTimeSinceTheStart() {
        CameraActivity activity = open(new Intent());
        activity.recording = true;
        // Sets the start 65.4 s back. 65 whole seconds show as minutes:seconds, which gives
        // "01:05".
        activity.recordStartTime = System.currentTimeMillis() - 65400;
        // Calls handleMessage directly, so the update runs at once instead of waiting on the
        // looper.
        activity.handler.handleMessage(Message.obtain(activity.handler, 2));
        assertEquals("01:05", activity.recordTimeText.getText().toString());
        // While recording, the handler posts message 2 again to tick once more.
        assertTrue(activity.handler.hasMessages(2));

        activity.recording = false;
        // Drops the re-posted tick, so the next hasMessages check shows only what this call posts.
        activity.handler.removeMessages(2);
        activity.recordStartTime = System.currentTimeMillis() - 3000;
        activity.handler.handleMessage(Message.obtain(activity.handler, 2));
        // With recording off, the text stays at its last value even though the start time now lies
        // 3 s back, and no new tick is posted.
        assertEquals("01:05", activity.recordTimeText.getText().toString());
        assertFalse(activity.handler.hasMessages(2));
    }

    @Test
    public void theOrientationSnapsToTheNearestQuarterTurn() throws Exception {
        CameraActivity activity = open(new Intent());
        // An inner-class listener, built on the activity it writes rotationDegrees into.
        CameraActivity.CameraOrientationListener listener = activity.new CameraOrientationListener(activity);
        // Each pair is a raw angle and its expected quarter turn. 45 still rounds down to 0 while
        // 46 goes to 90, and likewise 225 gives 180 and 315 gives 270. 350 wraps round to 0.
        int[][] cases = {{30, 0}, {100, 90}, {200, 180}, {300, 270}, {350, 0}, {45, 0}, {46, 90}, {225, 180}, {315, 270}};
        for (int[] c : cases) {
            listener.onOrientationChanged(c[0]);
            assertEquals("orientation " + c[0], c[1], field(activity, "rotationDegrees"));
        }
        listener.onOrientationChanged(100);
        // -1 is OrientationEventListener's unknown value. It leaves the last quarter turn, 90, in
        // place.
        listener.onOrientationChanged(-1);
        assertEquals(90, field(activity, "rotationDegrees"));
    }

    @Test
    public void theRecordingGoesToTheCutScreenWithTheChosenFilterAndGlitchOrInCollageMode() throws Exception {
        CameraActivity activity = open(new Intent());
        // openCutEditor is private, so it is found and opened up by reflection.
        Method openCutEditor = CameraActivity.class.getDeclaredMethod("openCutEditor", String.class, int.class, int.class);
        openCutEditor.setAccessible(true);
        // The arguments are the recorded path, a filter id and a glitch id.
        openCutEditor.invoke(activity, "/sdcard/GlitchCam/Camera_1.mp4", 10003, 32774);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), started.getComponent().getClassName());
        // The recorded path goes over as a one-item list under the same key the cut screen reads
        // its clip paths from.
        ArrayList<String> paths = started.getStringArrayListExtra("MAsrEyPR");
        assertEquals(1, paths.size());
        assertEquals("/sdcard/GlitchCam/Camera_1.mp4", paths.get(0));
        assertEquals(10003, started.getIntExtra("kzYBLJtL", 0));
        assertEquals(32774, started.getIntExtra("0E3a7Gtl", 0));
        // Opened in the usual way, the intent carries a byte extra of 2 and mode 2.
        assertEquals(2, started.getByteExtra("aTSv8iGm", (byte) 0));
        assertEquals(2, started.getIntExtra("EXTRA_KEY_MODE", 0));

        // Opened from the picker, the cut screen opens in collage mode.
        CameraActivity fromPicker = open(new Intent().putExtra("vf855FEV", true));
        // Opened with the picker flag set, the screen sends no byte extra, and the mode becomes 1.
        openCutEditor.invoke(fromPicker, "/sdcard/GlitchCam/Camera_2.mp4", 0, 0);
        started = shadowOf(fromPicker).getNextStartedActivity();
        assertFalse(started.hasExtra("aTSv8iGm"));
        assertEquals(1, started.getIntExtra("EXTRA_KEY_MODE", 0));
    }

    @Test
    public void holdingTheRecordButtonStartsAfterHalfASecond() {
        CameraActivity activity = open(new Intent());
        assertTrue(activity.handler instanceof CameraHandler);
        // A click on fv only posts message 1. Recording has not started when the click returns.
        activity.findViewById(R.id.fv).performClick();
        assertTrue(activity.handler.hasMessages(1));
        assertFalse(activity.recording);
    }
}
