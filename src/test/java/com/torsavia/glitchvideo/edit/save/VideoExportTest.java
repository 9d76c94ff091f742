/*
 * Exercises the save pipeline: SaveManager's queue and listeners, ConvertService in the foreground
 * with its progress notification, the ExportProfile chosen for each failure code, the result
 * screen's progress, completion, playback and cancel, and music mixing on a finished export.
 * SaveManager is used through getInstance, and Events records what it reports. bean builds a
 * six-second single-clip save, and resultScreen opens ImageResultActivity with it as the editor
 * does. When a test needs a finished or progressing export, it calls SaveListenerWrapper's
 * callbacks directly. nextTaskIn reads the main looper's schedule to detect the delayed retry.
 */
package com.torsavia.glitchvideo.edit.save;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.jalralin.collagemaker.activity.EditorTestHost;
import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.appdata.Preferences;
import com.torsavia.glitchvideo.Clips;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.service.ConvertService;
import com.torsavia.glitchvideo.edit.save.service.SingleTaskService;
import com.torsavia.videocore.player.effect.EffectInfo;
import com.torsavia.xplayer.activities.PlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FfmpegAudioMixer;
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

    /**
     * The rule provides getRoot for generated clips, plus the static idle and waitFor helpers.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing preferences means no test starts with a flag such as the Y2MjJtJ4 value set in
        // exportProfilesFollowTheFailureCodes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Free space as the mixer checks it, on the save folder.
        ShadowStatFs.registerStats(Preferences.getSavePath(app), 1_000_000, 1_000_000, 1_000_000);
    }

    @Test
    public void theServiceRunsTheQueuedSaveInTheForegroundAndAFailingExportIsRetriedOnce() throws Exception {
        // A 6 s clip is saved whole.
        SaveBean bean = bean(Clips.clip(host.getRoot(), "clip.mp4", 6, true));
        SaveManager manager = SaveManager.getInstance();
        Events events = new Events();
        manager.addListener(events);
        // Enqueuing alone must start ConvertService, checked below from the application's
        // started-service list.
        manager.enqueue(bean);
        assertTrue(manager.isPending(bean.taskId));
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the queue starts the service", start);
        assertEquals(ConvertService.class.getName(), start.getComponent().getClassName());
        // The service intent carries the same taskId under its own extra name.
        assertEquals(bean.taskId, ((SaveBean) start.getParcelableExtra("TKCgfRez")).taskId);

        // startId 1 is the value checked later from getStopSelfId, so the service must stop with
        // the id it was started with.
        ServiceController<ConvertService> controller =
                Robolectric.buildService(ConvertService.class, start).create().startCommand(0, 1);
        ConvertService service = controller.get();
        // The foreground notification is posted during onStartCommand, before any task runs, with
        // id 1219.
        assertEquals(1219, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.qj), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Progress text starts at 0% before the export reports anything.
        assertEquals("0%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The task is taken from the queue and started.
        idle();
        assertFalse(manager.isPending(bean.taskId));
        // After the idle above, the task has left the pending queue and become the current one.
        assertTrue(manager.isCurrent(bean.taskId));
        assertEquals(1, events.started);

        // No encoder on the host (8883): ExportProfile turns that into a restart at a lower
        // resolution 3 s later, and nothing is reported finished meanwhile.
        waitFor(() -> nextTaskIn() >= 2000, 16);
        // While the retry waits, no failure has been reported to any listener.
        assertEquals(0, events.codes.size());
        assertTrue(manager.isCurrent(bean.taskId));
        // The retried bean still has reversed false; the retry changes resolution, not direction.
        assertFalse(manager.getCurrentBean().reversed);

        // The restart fails the same way; a restarted task is not restarted again, so the
        // failure reaches the listeners, and the service stops with the failure message.
        idle(3000);
        // The retry is scheduled 3 s ahead, and the 3000 ms idle just before this line runs it.
        waitFor(() -> events.codes.size() == 1, 16);
        assertFalse(events.ok.get(0));
        assertEquals(8883, (int) events.codes.get(0));
        assertNull(manager.getCurrentBean());
        // stopSelf with startId 1 matches the startCommand above.
        waitFor(() -> shadowOf(service).getStopSelfId() == 1);
        assertEquals(app.getString(R.string.qh), ShadowToast.getTextOfLatestToast());
        // Destroying the controller ends the service so it doesn't outlast the test.
        controller.destroy();
    }

    @Test
    public void aSaveCancelledWhileItWaitsForItsRetryStaysCancelledAndTheNextSaveMixes() throws Exception {
        // The clip is kept because the mixer is called on it directly at the end.
        File clip = Clips.clip(host.getRoot(), "clip.mp4", 6, true);
        SaveBean bean = bean(clip);
        SaveManager manager = SaveManager.getInstance();
        Events events = new Events();
        manager.addListener(events);
        manager.enqueue(bean);
        // The started-service intent is taken straight from the queue, and the service is started
        // with startId 1.
        Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        idle();
        // This waits for the same delayed retry as the first test before cancelling.
        waitFor(() -> nextTaskIn() >= 2000, 16);

        // Stopped during the 3 s before the retry: no retry, the stop is reported.
        manager.cancel(bean);
        // Idling past the 3 s shows whether the cancelled task's retry still fires; the asserts
        // below require that it doesn't.
        idle(3000);
        assertNull(manager.getCurrentBean());
        assertEquals(1, events.cancelled);
        // The cancel reaches listeners only as onCancelled, never as a failure code.
        assertEquals(0, events.codes.size());

        // The stop no longer holds the audio steps of the next save.
        assertEquals(0, FfmpegAudioMixer.addSilentAudioTrack(clip.getAbsolutePath(),
                new File(host.getRoot(), "next.mp4").getAbsolutePath()));
    }

    @Test
    public void exportProfilesFollowTheFailureCodes() {
        // A 1080×1920 bean is used for the size-dependent profiles.
        VideoBean portrait = new VideoBean();
        portrait.setWidth(1080);
        portrait.setHeight(1920);
        // Encoder trouble: a lower resolution, 480 for a tall video.
        assertEquals(480, ExportProfile.forCode(8883).computeResolution(portrait, 720));
        // 8883 and 8884 both give 480 at a 720 target for this tall video.
        assertEquals(480, ExportProfile.forCode(8884).computeResolution(portrait, 720));
        VideoBean square = new VideoBean();
        square.setWidth(400);
        square.setHeight(400);
        // A 400×400 video at a 720 target gives 272 under the 8861 profile.
        assertEquals(272, ExportProfile.forCode(8861).computeResolution(square, 720));
        // Audio trouble: the same size, muted.
        assertTrue(ExportProfile.forCode(8870).isMuted());
        // Code 8870 keeps the 720 target unchanged, and its profile is muted.
        assertEquals(720, ExportProfile.forCode(8870).computeResolution(portrait, 720));
        // Decoder trouble: fast mode once, then no more retries.
        assertTrue(ExportProfile.forCode(8882).isFastMode());
        // The stored Y2MjJtJ4 flag changes what forCode returns for 8882, so the fast-mode retry
        // is offered only while the flag is unset.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Y2MjJtJ4", true).commit();
        assertNull(ExportProfile.forCode(8882));
        // A null profile means the code gets no retry; 8888 has one, while 8881 and 8880 do not.
        assertNotNull(ExportProfile.forCode(8888));
        assertNull(ExportProfile.forCode(8881));
        assertNull(ExportProfile.forCode(8880));
    }

    @Test
    public void theQueueKeepsTasksInOrderAndDropsACancelledOne() throws Exception {
        File clip = Clips.clip(host.getRoot(), "clip.mp4", 6, true);
        SaveBean first = bean(clip);
        // The copy constructor reuses the first save's content under the next taskId and a new
        // output path.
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
        // Cancelling a task that hasn't started removes it at once and marks it finished, with a
        // single onCancelled.
        assertFalse(manager.isPending(second.taskId));
        assertEquals(1, events.cancelled);
        assertTrue(manager.isFinished(second.taskId));

        // The service runs one task at a time; the next waits for the first to finish.
        RecordingService service = Robolectric.buildService(RecordingService.class).create().get();
        // The first enqueued task runs immediately, and the second waits until finishCurrentTask.
        service.add("a", 1);
        service.add("b", 2);
        assertEquals(Collections.singletonList("a"), service.ran);
        // Finishing task 1 starts b and calls stopSelf(1); by Android's stopSelf(int) rule that
        // doesn't stop the service, because startId 2 arrived later.
        service.finish(1);
        assertEquals(1, shadowOf(service).getStopSelfId());
        assertEquals(java.util.Arrays.asList("a", "b"), service.ran);
    }

    @Test
    public void progressAndTheEndReachTheResultScreenWhoseThumbnailPlaysTheVideo() throws Exception {
        File clip = Clips.clip(host.getRoot(), "clip.mp4", 6, true);
        SaveBean bean = bean(clip);
        // Opening the result screen is what queues the save.
        ActivityController<ImageResultActivity> result = resultScreen(bean);
        ImageResultActivity screen = result.get();
        assertTrue("the result screen queues the save", SaveManager.getInstance().isPending(bean.taskId));
        // This view is visible while the save is in progress and becomes GONE once it ends.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sh).getVisibility());
        // The service is created without a start intent; its foreground notification is updated
        // from the manager's progress.
        ConvertService service = Robolectric.buildService(ConvertService.class).create().get();

        // What the service and the exporter tell the manager on a device.
        SaveManager.getInstance().notifyStart(bean, 1);
        idle();
        // The wrapper is built from the bean's own fields, so its reports concern this save.
        SaveListenerWrapper exporterListener = new SaveListenerWrapper(SaveManager.getInstance(),
                bean.paths, bean.trimInfo, bean.videoBean, bean.outputPath);
        exporterListener.onStart();
        exporterListener.onProgress(45);
        idle();
        // valueOf reads the progress view's private value field by reflection; 45 must reach both
        // it and the notification text.
        assertEquals(45f, valueOf(screen.findViewById(R.id.se)), 0.01f);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("45%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The exporter wrote the file; nothing is left to mix.
        copy(clip, new File(bean.outputPath));
        // The output file already exists, so with no music to mix the end is reported straight
        // away.
        exporterListener.onFinished(bean.outputPath, false);
        waitFor(() -> screen.findViewById(R.id.fp).getVisibility() == View.VISIBLE, 16);
        assertEquals(View.GONE, screen.findViewById(R.id.sh).getVisibility());
        assertTrue(screen.findViewById(R.id.fg).isEnabled());
        // The service stops with startId 1, the id given to notifyStart.
        assertEquals("the service ends its task", 1, shadowOf(service).getStopSelfId());

        screen.findViewById(R.id.rw).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the thumbnail opens the player", play);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player receives the output path under the extra hyfaY85R.
        assertEquals(bean.outputPath, play.getStringExtra("hyfaY85R"));
    }

    @Test
    public void theMusicIsMixedIntoTheExportedVideo() throws Exception {
        File clip = Clips.clip(host.getRoot(), "clip.mp4", 6, true);
        File music = Clips.tone(host.getRoot(), "music.m4a", 10);
        SaveBean bean = bean(clip);
        AudioCutterBean cutter = new AudioCutterBean(music.getAbsolutePath());
        // The cut runs from 1000 to 4000 ms of the 10 s tune, with 10000 passed as the loop count,
        // a 1 s fade-in and half volume.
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
        // A music cutter on the VideoBean makes the wrapper report that the exported file still
        // needs processing.
        assertTrue(exporterListener.needsProcessing());
        File silent = new File(new File(bean.outputPath).getParentFile(), ".GlitchCam_test.mp4");
        // ffmpeg copies the video stream and drops audio (-an), giving a video-only file for the
        // listener to mix sound into.
        Clips.ffmpeg("-i", clip.getAbsolutePath(), "-an", "-c:v", "copy", silent.getAbsolutePath());
        exporterListener.onFinished(silent.getAbsolutePath(), false);

        waitFor(() -> screen.findViewById(R.id.fp).getVisibility() == View.VISIBLE, 16);
        // Mixing deletes the silent intermediate once the output is written.
        assertFalse("the silent file is gone", silent.exists());
        File out = new File(bean.outputPath);
        // The output must have exactly one audio stream and one video stream.
        assertEquals(Collections.singletonList("audio"), Clips.probe(out, "a", "codec_type"));
        assertEquals(Collections.singletonList("video"), Clips.probe(out, "v", "codec_type"));
    }

    @Test
    public void stoppingFromTheResultScreenCancelsTheSave() throws Exception {
        SaveBean bean = bean(Clips.clip(host.getRoot(), "clip.mp4", 6, true));
        ActivityController<ImageResultActivity> result = resultScreen(bean);
        ImageResultActivity screen = result.get();
        assertTrue(SaveManager.getInstance().isPending(bean.taskId));

        // Clicking this view asks for confirmation before stopping the save, and the positive
        // button confirms.
        screen.findViewById(R.id.ep).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("back asks before stopping", dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SaveManager.getInstance().isPending(bean.taskId));
        assertTrue(SaveManager.getInstance().isFinished(bean.taskId));
        // A confirmed stop cancels the queued save and finishes the result screen.
        assertTrue("the screen closes with the cancelled save", screen.isFinishing());
    }

    /**
     * Records what SaveManager reports.
     */
    private static class Events implements SaveManager.SaveListener {
        int started;
        int cancelled;
        /**
         * The lists are synchronized wrappers because SaveManager callbacks may arrive off the
         * test thread.
         */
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
            // Runs nothing; it only records the order tasks are handed over, so queueing can be
            // checked without an export.
            ran.add(bean);
        }

        void add(String task, int startId) {
            // These expose SingleTaskService's protected queue calls to the test.
            enqueueTask(task, startId);
        }

        void finish(int startId) {
            finishCurrentTask(startId);
        }
    }

    private ActivityController<ImageResultActivity> resultScreen(SaveBean bean) {
        // The same two extras the editor puts on the intent for ImageResultActivity.
        Intent intent = new Intent(app, ImageResultActivity.class)
                .putExtra("KeuBzAo9", bean)
                .putExtra("VdSave3654", 1);
        ActivityController<ImageResultActivity> result =
                Robolectric.buildActivity(ImageResultActivity.class, intent).setup();
        // The screen's posted work runs, so the save is queued by the time the controller is
        // returned.
        idle();
        return result;
    }

    /**
     * A save of the whole 6 s clip as the editor builds it, with the watermark.
     */
    private static SaveBean bean(File clip) {
        // The VideoBean spans 0 to 6000 ms of a 6000 ms clip.
        VideoBean video = Clips.videoBean(0, 6000, 6000);
        // An empty EffectInfo means no glitch ranges and no filter.
        video.setEffectInfo(new EffectInfo());
        video.setBackground(2);
        SaveBean bean = new SaveBean(System.currentTimeMillis(), new String[]{clip.getAbsolutePath()}, video,
                true, SaveHelper.newOutputPath(), null);
        // The trim covers the single clip from start to end: index 0 at both ends, 0 to 6000 ms.
        bean.trimInfo.startIndex = 0;
        bean.trimInfo.endIndex = 0;
        bean.trimInfo.startTime = bean.trimInfo.startOffset = 0;
        bean.trimInfo.endTime = bean.trimInfo.endOffset = 6000;
        return bean;
    }

    private static void copy(File from, File to) throws Exception {
        // The output folder may not exist yet, so it is created before the copy.
        to.getParentFile().mkdirs();
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private static float valueOf(View progress) throws Exception {
        // getDeclaredField looks only at the view's own class, so a value field inherited from a
        // superclass wouldn't be found.
        Field value = progress.getClass().getDeclaredField("value");
        value.setAccessible(true);
        return value.getFloat(progress);
    }

    /**
     * Milliseconds until the main looper's next task, 0 when none waits.
     */
    private static long nextTaskIn() {
        // getNextScheduledTaskTime gives the next task's uptime, or zero when nothing is
        // scheduled.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // For example, a retry due at uptime 13000 when the clock reads 10000 gives 3000 ms.
        return next.isZero() ? 0 : next.toMillis() - SystemClock.uptimeMillis();
    }
}
