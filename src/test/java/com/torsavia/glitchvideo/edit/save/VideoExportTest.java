package com.torsavia.glitchvideo.edit.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.internal.DebouncingOnClickListener;

import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.appdata.Preferences;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.service.ConvertService;
import com.torsavia.glitchvideo.edit.save.service.SingleTaskService;
import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.player.effect.EffectInfo;
import com.torsavia.xplayer.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Job 35 through the save parts as the program joins them: the queue, the foreground service and
 * its notification, the retry profiles, the result screen's progress, end and cancel, and the
 * music mixed in with ffmpeg (through VideoLib's shadow). The host has no video codec, so an
 * export fails at its encoder (code 8883); where a finished export is needed, its listener is told
 * the file is done, as the exporter tells it on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The queue is process-wide: each test starts with a new one.
        Field instance = SaveManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicksEnabled.setAccessible(true);
        clicksEnabled.set(null, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Free space as the mixer checks it, on the save folder.
        ShadowStatFs.registerStats(Preferences.getSavePath(app), 1_000_000, 1_000_000, 1_000_000);
    }

    @Test
    public void theServiceRunsTheQueuedSaveInTheForegroundWithItsProgressNotification() throws Exception {
        SaveBean bean = bean(clip("clip.mp4", true));
        SaveManager.getInstance().enqueue(bean);
        assertTrue(SaveManager.getInstance().isPending(bean.taskId));
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the queue starts the service", start);
        assertEquals(ConvertService.class.getName(), start.getComponent().getClassName());
        assertEquals(bean.taskId, ((SaveBean) start.getParcelableExtra("TKCgfRez")).taskId);

        ServiceController<ConvertService> controller =
                Robolectric.buildService(ConvertService.class, start).create().startCommand(0, 1);
        ConvertService service = controller.get();
        assertEquals(1219, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.qj), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("0%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The task is taken from the queue.
        idle();
        assertFalse(SaveManager.getInstance().isPending(bean.taskId));

        // No encoder on the host: the export fails (after its retry) and the service stops with
        // the failure message.
        waitFor(() -> shadowOf(service).getStopSelfId() == 1, 100);
        assertEquals(app.getString(R.string.qh), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void aFailingExportIsRetriedOnceWithTheNextProfile() throws Exception {
        SaveBean bean = bean(clip("clip.mp4", true));
        SaveManager manager = SaveManager.getInstance();
        Events events = new Events();
        manager.addListener(events);
        manager.enqueue(bean);
        // The service's steps: the task starts, then its export.
        manager.notifyStart(bean, 1);
        idle();
        assertTrue(manager.isCurrent(bean.taskId));
        assertEquals(1, events.started);
        manager.startSave(bean);

        // The encoder can't be set up (8883): ExportProfile turns that into a restart at a lower
        // resolution 3 s later, and nothing is reported finished meanwhile.
        waitFor(() -> nextTaskIn() >= 2000, 16);
        assertEquals(0, events.codes.size());
        assertTrue(manager.isCurrent(bean.taskId));
        assertFalse(manager.getCurrentBean().reversed);

        // The restart fails the same way; a restarted task is not restarted again, so the
        // failure reaches the listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        waitFor(() -> events.codes.size() == 1, 16);
        assertFalse(events.ok.get(0));
        assertEquals(8883, (int) events.codes.get(0));
        assertNull(manager.getCurrentBean());
    }

    @Test
    public void exportProfilesFollowTheFailureCodes() {
        VideoBean portrait = new VideoBean();
        portrait.setWidth(1080);
        portrait.setHeight(1920);
        // Encoder trouble: a lower resolution, 480 for a tall video.
        assertEquals(480, ExportProfile.forCode(8883).computeResolution(portrait, 720));
        assertEquals(480, ExportProfile.forCode(8884).computeResolution(portrait, 720));
        VideoBean square = new VideoBean();
        square.setWidth(400);
        square.setHeight(400);
        assertEquals(272, ExportProfile.forCode(8861).computeResolution(square, 720));
        // Audio trouble: the same size, muted.
        assertTrue(ExportProfile.forCode(8870).isMuted());
        assertEquals(720, ExportProfile.forCode(8870).computeResolution(portrait, 720));
        // Decoder trouble: fast mode once, then no more retries.
        assertTrue(ExportProfile.forCode(8882).isFastMode());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Y2MjJtJ4", true).commit();
        assertNull(ExportProfile.forCode(8882));
        assertNotNull(ExportProfile.forCode(8888));
        assertNull(ExportProfile.forCode(8881));
        assertNull(ExportProfile.forCode(8880));
    }

    @Test
    public void theQueueKeepsTasksInOrderAndDropsACancelledOne() throws Exception {
        File clip = clip("clip.mp4", true);
        SaveBean first = bean(clip);
        SaveBean second = new SaveBean(first, first.taskId + 1, true, SaveHelper.newOutputPath());
        SaveManager manager = SaveManager.getInstance();
        Events events = new Events();
        manager.addListener(events);
        manager.enqueue(first);
        manager.enqueue(second);
        assertTrue(manager.isPending(first.taskId));
        assertTrue(manager.isPending(second.taskId));

        // A queued task that is cancelled leaves the queue at once and is reported cancelled.
        manager.cancel(second);
        assertFalse(manager.isPending(second.taskId));
        assertEquals(1, events.cancelled);
        assertTrue(manager.isFinished(second.taskId));

        // The service runs one task at a time; the next waits for the first to finish.
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        service.add("a", 1);
        service.add("b", 2);
        assertEquals(Collections.singletonList("a"), service.ran);
        service.finish(1);
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertEquals(java.util.Arrays.asList("a", "b"), service.ran);
    }

    @Test
    public void progressAndTheEndReachTheResultScreenWhoseThumbnailPlaysTheVideo() throws Exception {
        File clip = clip("clip.mp4", true);
        SaveBean bean = bean(clip);
        ActivityController<ImageResultActivity> result = resultScreen(bean);
        ImageResultActivity screen = result.get();
        assertTrue("the result screen queues the save", SaveManager.getInstance().isPending(bean.taskId));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sh).getVisibility());
        ConvertService service = Robolectric.buildService(ConvertService.class).create().get();

        // What the service and the exporter tell the manager on a device.
        SaveManager.getInstance().notifyStart(bean, 1);
        idle();
        SaveListenerWrapper exporterListener = new SaveListenerWrapper(SaveManager.getInstance(),
                bean.paths, bean.trimInfo, bean.videoBean, bean.outputPath);
        exporterListener.onStart();
        exporterListener.onProgress(45);
        idle();
        assertEquals(45f, valueOf(screen.findViewById(R.id.se)), 0.01f);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("45%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The exporter wrote the file; nothing is left to mix.
        copy(clip, new File(bean.outputPath));
        exporterListener.onFinished(bean.outputPath, false);
        waitFor(() -> screen.findViewById(R.id.fp).getVisibility() == View.VISIBLE, 16);
        assertEquals(View.GONE, screen.findViewById(R.id.sh).getVisibility());
        assertTrue(screen.findViewById(R.id.fg).isEnabled());
        assertEquals("the service ends its task", 1, shadowOf(service).getStopSelfId());

        screen.findViewById(R.id.rw).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the thumbnail opens the player", play);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(bean.outputPath, play.getStringExtra("hyfaY85R"));
    }

    @Test
    public void theMusicIsMixedIntoTheExportedVideo() throws Exception {
        assumeTrue("ffmpeg runs VideoLib's work", new File("/usr/bin/ffmpeg").canExecute());
        File clip = clip("clip.mp4", true);
        File music = new File(folder.getRoot(), "music.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=10", music.getAbsolutePath());
        SaveBean bean = bean(clip);
        AudioCutterBean cutter = new AudioCutterBean(music.getAbsolutePath());
        cutter.setStartTime(1000);
        cutter.setEndTime(4000);
        cutter.setLoopCount(10000);
        cutter.setFadeInMs(1000);
        cutter.setVolume(0.5f);
        bean.videoBean.setAudioCutter(cutter);
        ActivityController<ImageResultActivity> result = resultScreen(bean);
        ImageResultActivity screen = result.get();
        SaveManager.getInstance().notifyStart(bean, 1);
        idle();

        // With music, the exporter writes a silent video beside the output, and the listener
        // mixes the clip's sound and the music into the output.
        SaveListenerWrapper exporterListener = new SaveListenerWrapper(SaveManager.getInstance(),
                bean.paths, bean.trimInfo, bean.videoBean, bean.outputPath);
        assertTrue(exporterListener.needsProcessing());
        File silent = new File(new File(bean.outputPath).getParentFile(), ".GlitchCam_test.mp4");
        ffmpeg("-i", clip.getAbsolutePath(), "-an", "-c:v", "copy", silent.getAbsolutePath());
        exporterListener.onFinished(silent.getAbsolutePath(), false);

        waitFor(() -> screen.findViewById(R.id.fp).getVisibility() == View.VISIBLE, 16);
        assertFalse("the silent file is gone", silent.exists());
        assertEquals(Collections.singletonList("audio"), streams(new File(bean.outputPath), "a"));
        assertEquals(Collections.singletonList("video"), streams(new File(bean.outputPath), "v"));
    }

    @Test
    public void stoppingFromTheResultScreenCancelsTheSave() throws Exception {
        SaveBean bean = bean(clip("clip.mp4", true));
        ActivityController<ImageResultActivity> result = resultScreen(bean);
        ImageResultActivity screen = result.get();
        assertTrue(SaveManager.getInstance().isPending(bean.taskId));

        screen.findViewById(R.id.ep).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("back asks before stopping", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SaveManager.getInstance().isPending(bean.taskId));
        assertTrue(SaveManager.getInstance().isFinished(bean.taskId));
        assertTrue("the screen closes with the cancelled save", screen.isFinishing());
    }

    /**
     * Records what SaveManager reports.
     */
    private static class Events implements SaveManager.SaveListener {
        int started;
        int cancelled;
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        final List<Boolean> ok = Collections.synchronizedList(new ArrayList<>());
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onStarted(SaveManager.TaskInfo taskInfo) {
            started++;
        }

        @Override
        public void onProgress(SaveManager.TaskInfo taskInfo) {
            progress.add(taskInfo.getProgress());
        }

        @Override
        public void onFinished(SaveManager.TaskInfo taskInfo, boolean isOk, int code) {
            ok.add(isOk);
            codes.add(code);
        }

        @Override
        public void onCancelled(SaveManager.TaskInfo taskInfo) {
            cancelled++;
        }
    }

    /**
     * A single-task service that notes the tasks it runs.
     */
    public static class RecordingService extends SingleTaskService<String> {
        final List<String> ran = new ArrayList<>();

        @Override
        protected void runTask(String bean, int startId) {
            ran.add(bean);
        }

        void add(String task, int startId) {
            enqueueTask(task, startId);
        }

        void finish(int startId) {
            finishCurrentTask(startId);
        }
    }

    private ActivityController<ImageResultActivity> resultScreen(SaveBean bean) {
        Intent intent = new Intent(app, ImageResultActivity.class)
                .putExtra("KeuBzAo9", bean)
                .putExtra("VdSave3654", 1);
        ActivityController<ImageResultActivity> result =
                Robolectric.buildActivity(ImageResultActivity.class, intent).setup();
        idle();
        return result;
    }

    /**
     * A save of the whole clip as the editor builds it, with the watermark.
     */
    private SaveBean bean(File clip) throws Exception {
        long duration = probeDuration(clip);
        CutInfo cut = new CutInfo();
        cut.setStartTime(0);
        cut.setEndTime(duration);
        cut.setDuration(duration);
        cut.setTotalDuration(duration);
        VideoBean video = new VideoBean();
        video.setCutInfo(cut);
        video.setEffectInfo(new EffectInfo());
        video.setVideoWidth(160);
        video.setVideoHeight(120);
        video.setBackground(2);
        SaveBean bean = new SaveBean(System.currentTimeMillis(), new String[]{clip.getAbsolutePath()}, video,
                true, SaveHelper.newOutputPath(), null);
        bean.trimInfo.startIndex = 0;
        bean.trimInfo.endIndex = 0;
        bean.trimInfo.startTime = bean.trimInfo.startOffset = 0;
        bean.trimInfo.endTime = bean.trimInfo.endOffset = (int) duration;
        return bean;
    }

    /**
     * A 6 s clip made by ffmpeg, told to the media shadows as a device's media classes read it.
     */
    private File clip(String name, boolean sound) throws Exception {
        assumeTrue("ffmpeg makes the test clip", new File("/usr/bin/ffmpeg").canExecute());
        File clip = new File(folder.getRoot(), name);
        if (sound) {
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", "-f", "lavfi", "-i",
                    "sine=duration=6", "-shortest", clip.getAbsolutePath());
        } else {
            ffmpeg("-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10", clip.getAbsolutePath());
        }
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(probeDuration(clip)));
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120), new byte[0]);
        if (sound) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[0]);
        }
        return clip;
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static float valueOf(View progress) throws Exception {
        Field value = progress.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(progress);
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-v", "error", "-y");
        Collections.addAll(command, args);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        assertTrue(new File(args[args.length - 1]).length() > 0);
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
     * The codec types of the file's streams of one kind ("a" or "v").
     */
    private static List<String> streams(File file, String kind) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind, "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", file.getAbsolutePath()).start();
        List<String> types = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    types.add(line.trim());
                }
            }
        }
        p.waitFor();
        return types;
    }

    /**
     * Milliseconds until the main looper's next task, 0 when none waits.
     */
    private static long nextTaskIn() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        return next.isZero() ? 0 : next.toMillis() - SystemClock.uptimeMillis();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Exports and mixes run on threads of their own and report through the main looper; each turn
     * runs it stepMs on.
     */
    private static void waitFor(BooleanSupplier done, long stepMs) {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
        }
    }
}
