package com.torsavia.glitchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import unnamed.FilterPresets;
import unnamed.ScaleMode;
import unnamed.TextureUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 28-30 through the cut screen opened on a real clip made by ffmpeg. The host decodes no
 * media, so what a device's media classes would read from the file (length, size, video track)
 * is read with ffprobe and handed to Robolectric's media shadows; the rest runs as the program
 * joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class CutScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void openingWithAVideoShowsItsDuration() throws Exception {
        File clip = clip("x.mp4");
        long duration = probeDuration(clip);
        CutActivity cut = open(clip, duration);

        assertEquals(duration, cut.cutInfo.getTotalDuration());
        assertEquals(duration, cut.cutInfo.getCutDuration());
        assertEquals(duration, cut.cutInfo.getEndTime());
        TextView durationLabel = cut.findViewById(R.id.i3);
        assertTrue(durationLabel.getText().toString(),
                durationLabel.getText().toString().startsWith(TextureUtils.formatTime(duration, true) + " "));
        assertEquals(160, cut.videoBean.getDisplayWidth());
        assertEquals(120, cut.videoBean.getDisplayHeight());
    }

    @Test
    public void draggingTheLeftHandleMovesTheCutStart() throws Exception {
        File clip = clip("x.mp4");
        long duration = probeDuration(clip);
        CutActivity cut = open(clip, duration);
        VideoCutSeekBar bar = cut.findViewById(R.id.i8);
        float dp = cut.getResources().getDisplayMetrics().density;
        // The handles are 16 dp wide, the track is the width less 32 dp, and a finger on a handle
        // sits 8 dp off its edge.
        float track = bar.getWidth() - 32 * dp;
        assertTrue(track > 0);
        long down = SystemClock.uptimeMillis();
        touch(bar, down, MotionEvent.ACTION_DOWN, 8 * dp);
        touch(bar, down, MotionEvent.ACTION_MOVE, 8 * dp + track * 0.25f);
        touch(bar, down, MotionEvent.ACTION_UP, 8 * dp + track * 0.25f);

        int start = Math.round(0.25f * duration) / 100 * 100;
        assertEquals(start, cut.cutInfo.getStartTime());
        assertEquals(duration, cut.cutInfo.getEndTime());
        assertEquals(duration - start, cut.cutInfo.getCutDuration());
        TextView durationLabel = cut.findViewById(R.id.i3);
        assertTrue(durationLabel.getText().toString().startsWith(TextureUtils.formatTime(duration - start, true)));
    }

    @Test
    public void ratioZoomRotationBackgroundAndSpeedReachTheEditor() throws Exception {
        File clip = clip("x.mp4");
        CutActivity cut = open(clip, probeDuration(clip));

        // Ratio: the second entry of the ratio row.
        cut.findViewById(R.id.fu).performClick();
        idle();
        RecyclerView ratios = cut.findViewById(R.id.s_);
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Zoom: a pinch step of 1.5.
        cut.onScale(1.5f);
        // Rotation: one quarter turn.
        cut.findViewById(R.id.g5).performClick();
        // Background: the first swatch of the color palette.
        cut.findViewById(R.id.eq).performClick();
        cut.findViewById(R.id.es).performClick();
        idle();
        RecyclerView swatches = cut.findViewById(R.id.dv);
        swatches.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Speed: the speed bar's right end, 2x.
        cut.findViewById(R.id.gb).performClick();
        idle();
        // The SpeedSeekBar holds its layout (label, bar); the bar is the second child.
        View speedBar = ((ViewGroup) ((ViewGroup) cut.findViewById(R.id.u8)).getChildAt(0)).getChildAt(1);
        assertTrue(speedBar instanceof StartPointSpeedBar);
        long down = SystemClock.uptimeMillis();
        touch(speedBar, down, MotionEvent.ACTION_DOWN, speedBar.getWidth());
        touch(speedBar, down, MotionEvent.ACTION_UP, speedBar.getWidth());

        cut.findViewById(R.id.pf).performClick();
        Intent edit = startedIntent(EditActivity.class);
        assertNotNull("Next opens the editor", edit);
        assertEquals(Collections.singletonList(clip.getAbsolutePath()), edit.getStringArrayListExtra("MAsrEyPR"));
        VideoBean bean = roundTrip(edit.getParcelableExtra("YP7SrxvM"));
        assertEquals(1, bean.getRatioIndex());
        assertEquals(1.5f, bean.getScale(), 0.001f);
        assertEquals(90, bean.getRotation());
        assertEquals(FilterPresets.FIRST_COLOR, bean.getBackgroundType());
        assertEquals(2.0f, bean.getSpeed(), 0.001f);
        assertEquals(cut.cutInfo.getTotalDuration(), bean.getCutInfo().getTotalDuration());
    }

    @Test
    public void aVeryLongVideoStartsWithANinetySecondCut() throws Exception {
        File clip = clip("long.mp4");
        // What a 4-hour recording would report.
        CutActivity cut = open(clip, 15_000_000L);

        assertEquals(15_000_000L, cut.cutInfo.getTotalDuration());
        assertEquals(90_000L, cut.cutInfo.getCutDuration());
        assertEquals(90_000, cut.cutInfo.getEndTime());
    }

    @Test
    public void offsetsStayWithinTwoAndScaleWithinAQuarterAndFour() throws Exception {
        File clip = clip("x.mp4");
        CutActivity cut = open(clip, probeDuration(clip));

        // A drag right (negative distance) moves the video right.
        cut.onTranslate(-0.5f, 0.25f);
        assertEquals(0.5f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(0.25f, cut.videoBean.getOffsetY(), 0.0001f);
        cut.onTranslate(-5f, 5f);
        assertEquals(2f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(2f, cut.videoBean.getOffsetY(), 0.0001f);
        cut.onTranslate(10f, -10f);
        assertEquals(-2f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(-2f, cut.videoBean.getOffsetY(), 0.0001f);

        cut.onScale(10f);
        assertEquals(4f, cut.videoBean.getScale(), 0.0001f);
        cut.onScale(0.001f);
        assertEquals(0.25f, cut.videoBean.getScale(), 0.0001f);
        // A new ratio resets zoom and offsets.
        cut.onRatioSelected(3);
        assertEquals(1f, cut.videoBean.getScale(), 0.0001f);
        assertEquals(0f, cut.videoBean.getOffsetX(), 0.0001f);
        assertEquals(3, cut.videoBean.getRatioIndex());
        assertEquals(ScaleMode.VALUES[3], ScaleMode.RATIOS[cut.videoBean.getRatioIndex()]);
    }

    @Test
    public void theZoomBarMapsBelowZeroLinearlyFromHalfToOne() throws Exception {
        File clip = clip("x.mp4");
        CutActivity cut = open(clip, probeDuration(clip));
        CutStartPointListener zoom = new CutStartPointListener(cut);

        zoom.onValueChanged(cut.startPoint, -50, true);
        assertEquals(0.5f, cut.videoBean.getScale(), 0.0001f);
        zoom.onValueChanged(cut.startPoint, -20, true);
        assertEquals(0.8f, cut.videoBean.getScale(), 0.0001f);
        zoom.onValueChanged(cut.startPoint, 0, true);
        assertEquals(1f, cut.videoBean.getScale(), 0.0001f);
        // Above zero the bar zooms in, up to the zoom that fills the view at 50.
        zoom.onValueChanged(cut.startPoint, 50, true);
        assertTrue(cut.videoBean.getScale() > 1f);
    }

    private File clip(String name) throws Exception {
        assumeTrue("ffmpeg makes the test clip", new File("/usr/bin/ffmpeg").canExecute());
        File clip = new File(folder.getRoot(), name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=2",
                "-shortest", clip.getAbsolutePath()).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        assertTrue(clip.length() > 0);
        return clip;
    }

    private static long probeDuration(File clip) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", clip.getAbsolutePath()).start();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            long ms = Math.round(Double.parseDouble(in.readLine().trim()) * 1000);
            p.waitFor();
            return ms;
        }
    }

    /**
     * Tells the media shadows what the file holds (length, 160x120, one H.264 track), then opens
     * the cut screen the way the camera does and waits for the player to be prepared.
     */
    private CutActivity open(File clip, long duration) {
        String path = clip.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        // A decoder takes a moment to prepare, so the screen is laid out before the player fits
        // the preview into it; prepared at once, it would fit it into a parent of 0x0.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) Math.min(duration, Integer.MAX_VALUE), 50));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120), new byte[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putStringArrayListExtra("MAsrEyPR", new ArrayList<>(Collections.singletonList(path)));
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        waitFor(() -> cut.trimController != null);
        return cut;
    }

    private static Intent startedIntent(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && activity.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static VideoBean roundTrip(VideoBean bean) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(bean, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(VideoBean.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    private static void touch(View view, long downTime, int action, float x) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper on Robolectric's clock, 20 ms at a time, until done (2 s at most). */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
