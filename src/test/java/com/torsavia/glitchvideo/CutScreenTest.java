/*
 * Tests the cut screen on a real 2 s clip whose reported length each test picks through the media
 * shadows. open() makes the clip, registers it with a prepare delay, starts CutActivity as the
 * camera does, and idles until the trim controller exists. Each test then drives the seek bar, the
 * ratio, zoom, rotation, background and speed controls, or the pattern download. It reads the
 * results back from the activity's cutInfo and videoBean, or from the intent sent to the editor.
 * Background patterns come from LocalStore, which the test runs inside the instrumented store
 * package.
 */
package com.torsavia.glitchvideo;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.startedActivity;
import static com.jalralin.collagemaker.activity.EditorTestHost.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.widget.VideoCutSeekBar;
import com.torsavia.glitchvideo.utils.widget.StartPointSpeedBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import store.LocalStore;
import unnamed.EffectItem;
import unnamed.EffectManager;
import unnamed.FilterPresets;
import unnamed.ItemUris;
import unnamed.PatternRegistry;
import unnamed.ScaleMode;
import unnamed.TextureUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 28-30 through the cut screen opened on a real 2 s clip made by ffmpeg. What a device's media
 * classes would read from the file is handed to Robolectric's media shadows (Clips); the rest runs
 * as the program joins it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "store")
public class CutScreenTest {

    /**
     * Gives each test its own folder for x.mp4, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Background patterns come from the store.
        LocalStore.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Checks the 16 dp handles and the track of width less 32 dp with the real density, instead of
     * fixed pixels.
     */
    @Test
    public void theClipOpensWithItsDurationAndDraggingTheLeftHandleMovesTheCutStart() throws Exception {
        // With the full clip cut, start is 0 and end is 2000, so the cut and total lengths match.
        long duration = 2000;
        CutActivity cut = open(duration);

        assertEquals(duration, cut.cutInfo.getTotalDuration());
        assertEquals(duration, cut.cutInfo.getCutDuration());
        assertEquals(duration, cut.cutInfo.getEndTime());
        TextView durationLabel = cut.findViewById(R.id.i3);
        // The label begins with the formatted cut length followed by a space.
        assertTrue(durationLabel.getText().toString(),
                durationLabel.getText().toString().startsWith(TextureUtils.formatTime(duration, true) + " "));
        assertEquals(160, cut.videoBean.getDisplayWidth());
        assertEquals(120, cut.videoBean.getDisplayHeight());

        VideoCutSeekBar bar = cut.findViewById(R.id.i8);
        float dp = cut.getResources().getDisplayMetrics().density;
        // The handles are 16 dp wide, the track is the width less 32 dp, and a finger on a handle
        // sits 8 dp off its edge.
        float track = bar.getWidth() - 32 * dp;
        assertTrue(track > 0);
        long down = SystemClock.uptimeMillis();
        // Places a finger 8 dp in, which is the left handle's centre with the cut start at 0.
        touch(bar, down, MotionEvent.ACTION_DOWN, 8 * dp, bar.getHeight() / 2f);
        touch(bar, down, MotionEvent.ACTION_MOVE, 8 * dp + track * 0.25f, bar.getHeight() / 2f);
        touch(bar, down, MotionEvent.ACTION_UP, 8 * dp + track * 0.25f, bar.getHeight() / 2f);

        // A quarter of the track is 0.25 × 2000 = 500 ms. Dividing by 100 and multiplying back
        // rounds down to 100 ms steps, which still gives 500.
        int start = Math.round(0.25f * duration) / 100 * 100;
        assertEquals(start, cut.cutInfo.getStartTime());
        assertEquals(duration, cut.cutInfo.getEndTime());
        assertEquals(duration - start, cut.cutInfo.getCutDuration());
        assertTrue(durationLabel.getText().toString().startsWith(TextureUtils.formatTime(duration - start, true)));
    }

    @Test
    public void ratioZoomRotationBackgroundAndSpeedReachTheEditor() throws Exception {
        CutActivity cut = open(2000);

        // Ratio: the second entry of the ratio row.
        cut.findViewById(R.id.fu).performClick();
        // Lets the ratio row lay out. Until then, findViewHolderForAdapterPosition returns null.
        idle();
        RecyclerView ratios = cut.findViewById(R.id.s_);
        // Position 1 becomes ratioIndex 1 in the editor's bean.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Zoom: a pinch step of 1.5.
        cut.onScale(1.5f);
        // Rotation: one quarter turn.
        cut.findViewById(R.id.g5).performClick();
        // Background: the first swatch of the color palette.
        cut.findViewById(R.id.eq).performClick();
        // Opens the color palette of the background panel.
        cut.findViewById(R.id.es).performClick();
        idle();
        RecyclerView swatches = cut.findViewById(R.id.dv);
        swatches.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Speed: the speed bar's right end, 2x.
        cut.findViewById(R.id.gb).performClick();
        idle();
        // The SpeedSeekBar holds its layout (label, bar); the bar is the second child.
        View speedBar = ((ViewGroup) ((ViewGroup) cut.findViewById(R.id.u8)).getChildAt(0)).getChildAt(1);
        // Checks the view found by child position before touching it, so a changed layout fails
        // here rather than on a wrong view.
        assertTrue(speedBar instanceof StartPointSpeedBar);
        long down = SystemClock.uptimeMillis();
        // Pressing at the bar's full width selects its top speed, 2.0.
        touch(speedBar, down, MotionEvent.ACTION_DOWN, speedBar.getWidth(), speedBar.getHeight() / 2f);
        touch(speedBar, down, MotionEvent.ACTION_UP, speedBar.getWidth(), speedBar.getHeight() / 2f);

        // Sends the edits on to the video editor.
        cut.findViewById(R.id.pf).performClick();
        Intent edit = startedActivity(EditActivity.class);
        assertNotNull("Next opens the editor", edit);
        assertEquals(Collections.singletonList(new File(folder.getRoot(), "x.mp4").getAbsolutePath()),
                edit.getStringArrayListExtra("MAsrEyPR"));
        // Sends the bean through a parcel, so the checks cover what the editor would actually
        // read.
        VideoBean bean = roundTrip(edit.getParcelableExtra("YP7SrxvM"));
        assertEquals(1, bean.getRatioIndex());
        assertEquals(1.5f, bean.getScale(), 0.001f);
        assertEquals(90, bean.getRotation());
        // Picking the first swatch sets the background type to FIRST_COLOR.
        assertEquals(FilterPresets.FIRST_COLOR, bean.getBackgroundType());
        assertEquals(2.0f, bean.getSpeed(), 0.001f);
        // The total length is passed on unchanged.
        assertEquals(cut.cutInfo.getTotalDuration(), bean.getCutInfo().getTotalDuration());
    }

    @Test
    public void aBackgroundPatternIsDownloadedFromTheStoreAndThenUsed() throws Exception {
        CutActivity cut = open(2000);
        cut.findViewById(R.id.eq).performClick();
        // Opens the pattern list in the background panel.
        cut.findViewById(R.id.eu).performClick();
        idle();
        RecyclerView patterns = cut.findViewById(R.id.dv);
        EffectItem first = PatternRegistry.PATTERNS[0];

        // The first tap fetches the pattern, the next one uses it.
        patterns.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits until the download marks the pattern as state 1. Only then does the second tap use
        // the file.
        LocalStore.await("the pattern download", () -> EffectManager.getInstance().getState(first) == 1);
        patterns.findViewHolderForAdapterPosition(0).itemView.performClick();

        File local = new File(ItemUris.getLocalPath(first));
        assertEquals(local.getAbsolutePath(), cut.videoBean.getBackgroundImage());
        // Compares the stored file byte for byte with the store's source file for the same
        // pattern.
        assertArrayEquals(Files.readAllBytes(new File("stubs/store/files/glitchcam/bg/" + first.fileName).toPath()),
                Files.readAllBytes(local.toPath()));

        // Recreated (a rotation, say), the screen keeps the chosen pattern.
        Bundle saved = new Bundle();
        // Saves state, then builds a new activity from the same intent and that bundle, as the
        // system does after a recreate.
        cut.onSaveInstanceState(saved);
        CutActivity again = Robolectric.buildActivity(CutActivity.class, cut.getIntent()).setup(saved).get();
        assertEquals(local.getAbsolutePath(), again.videoBean.getBackgroundImage());
    }

    @Test
    public void aVeryLongVideoStartsWithANinetySecondCut() throws Exception {
        // What a 4-hour recording would report.
        CutActivity cut = open(15_000_000L);

        // 15,000,000 ms is 4 h 10 min. The total keeps it, while the first cut covers only
        // 0..90,000 ms.
        assertEquals(15_000_000L, cut.cutInfo.getTotalDuration());
        assertEquals(90_000L, cut.cutInfo.getCutDuration());
        assertEquals(90_000, cut.cutInfo.getEndTime());
    }

    @Test
    public void offsetsStayWithinTwoAndScaleWithinAQuarterAndFour() throws Exception {
        CutActivity cut = open(2000);

        // A drag right (negative distance) moves the video right.
        cut.onTranslate(-0.5f, 0.25f);
        // X is negated and Y is not: -0.5 gives +0.5 and 0.25 stays 0.25.
        assertEquals(0.5f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(0.25f, cut.videoBean.getOffsetY(), 0.0001f);
        // Adds to the current offsets: 0.5 + 5 = 5.5 and 0.25 + 5 = 5.25. Both are clamped to 2.
        cut.onTranslate(-5f, 5f);
        assertEquals(2f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(2f, cut.videoBean.getOffsetY(), 0.0001f);
        // 2 - 10 = -8 on both axes, which is clamped to -2.
        cut.onTranslate(10f, -10f);
        assertEquals(-2f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(-2f, cut.videoBean.getOffsetY(), 0.0001f);

        // Multiplies the scale 1 by 10 to get 10, which is capped at 4.
        cut.onScale(10f);
        assertEquals(4f, cut.videoBean.getScale(), 0.0001f);
        // 4 × 0.001 = 0.004, which is raised to the floor of 0.25.
        cut.onScale(0.001f);
        assertEquals(0.25f, cut.videoBean.getScale(), 0.0001f);
        // A new ratio resets zoom and offsets.
        cut.onRatioSelected(3);
        assertEquals(1f, cut.videoBean.getScale(), 0.0001f);
        assertEquals(0f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(3, cut.videoBean.getRatioIndex());
        // Index 3 picks the same entry in both ScaleMode tables.
        assertEquals(ScaleMode.VALUES[3], ScaleMode.RATIOS[cut.videoBean.getRatioIndex()]);
    }

    @Test
    public void theZoomBarMapsBelowZeroLinearlyFromHalfToOne() throws Exception {
        CutActivity cut = open(2000);
        // Built directly on the activity to act as the zoom bar's listener, without touching the
        // bar.
        CutStartPointListener zoom = new CutStartPointListener(cut);

        // Below zero, scale = 1 + value / 100: -50 gives 0.5 and -20 gives 0.8.
        zoom.onValueChanged(cut.startPoint, -50, true);
        assertEquals(0.5f, cut.videoBean.getScale(), 0.0001f);
        zoom.onValueChanged(cut.startPoint, -20, true);
        assertEquals(0.8f, cut.videoBean.getScale(), 0.0001f);
        zoom.onValueChanged(cut.startPoint, 0, true);
        assertEquals(1f, cut.videoBean.getScale(), 0.0001f);
        // Above zero the bar zooms in, up to the zoom that fills the view at 50.
        zoom.onValueChanged(cut.startPoint, 50, true);
        // Only "more than 1" is checked above zero, because the top zoom depends on the view's
        // size.
        assertTrue(cut.videoBean.getScale() > 1f);
    }

    /**
     * Makes the clip, tells the media shadows it lasts the duration, then opens the cut screen the
     * way the camera does and waits for the player to be prepared.
     */
    private CutActivity open(long duration) throws Exception {
        // The file itself always lasts 2 s, while the duration reported to the shadows is the
        // caller's.
        File clip = Clips.make(folder.getRoot(), "x.mp4", 2, true);
        // A decoder takes a moment to prepare, so the screen is laid out before the player fits
        // the preview into it; prepared at once, it would fit it into a parent of 0x0.
        Clips.describe(clip, duration, 50, true);
        // Passes the clip as a one-item path list, the way the camera hands it over.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putStringArrayListExtra("MAsrEyPR", new ArrayList<>(Collections.singletonList(clip.getAbsolutePath())));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        // On Robolectric's clock, 2 s at most.
        for (int i = 0; i < 100 && cut.trimController == null; i++) {
            // Each idle runs the queued main-looper work. The loop stops once the prepared player
            // has created the trim controller, or after 100 rounds.
            idle();
        }
        // Fails here if the player never became prepared, rather than on a null later in the test.
        assertNotNull(cut.trimController);
        return cut;
    }

    /**
     * Writes the bean into a parcel and reads it back, to show what another screen would receive.
     */
    private static VideoBean roundTrip(VideoBean bean) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(bean, 0);
            // Rewinds to the first written byte before reading.
            parcel.setDataPosition(0);
            return parcel.readParcelable(VideoBean.class.getClassLoader());
        } finally {
            // Returns the parcel to its pool whether or not reading threw.
            parcel.recycle();
        }
    }
}
