package com.torsavia.glitchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.jalralin.collagemaker.activity.ImageResultActivity;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.save.SaveBean;
import com.torsavia.glitchvideo.edit.save.SaveManager;
import com.torsavia.glitchvideo.edit.save.service.ConvertService;
import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Save in the video editor (job 35's start): the cut over three clips is mapped onto the files,
 * and the result screen queues the save for the export service.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSaveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ItemUtils.releaseAll();
        Field instance = SaveManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void saveMapsTheCutOntoTheClipsAndQueuesTheExport() throws Exception {
        // Clips of 4, 6 and 5 s; the cut runs from 5 s to 12 s of the whole.
        List<Integer> durations = Arrays.asList(4000, 6000, 5000);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < durations.size(); i++) {
            paths.add(clip("clip" + i + ".mp4", durations.get(i)));
        }
        CutInfo cut = new CutInfo();
        cut.setStartTime(5000);
        cut.setEndTime(12000);
        cut.setDuration(7000);
        cut.setTotalDuration(15000);
        VideoBean bean = new VideoBean();
        bean.setCutInfo(cut);
        bean.setVideoWidth(160);
        bean.setVideoHeight(120);
        Intent intent = new Intent(app, EditActivity.class)
                .putStringArrayListExtra("MAsrEyPR", paths)
                .putIntegerArrayListExtra("p2D6pWz4", new ArrayList<>(durations))
                .putExtra("kzYBLJtL", 0)
                .putExtra("0E3a7Gtl", 0)
                .putExtra("YP7SrxvM", bean);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        assertFalse(editor.isFinishing());

        editor.findViewById(vhs.vaporwave.glitcheffects.glitchphotoeditor.R.id.sa).performClick();
        Intent result = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (ImageResultActivity.class.getName().equals(next.getComponent().getClassName())) {
                result = next;
            }
        }
        assertNotNull("save opens the result screen", result);
        assertEquals(1, result.getIntExtra("VdSave3654", 0));
        SaveBean saved = result.getParcelableExtra("KeuBzAo9");
        assertEquals(paths, Arrays.asList(saved.paths));
        assertTrue(saved.outputPath.endsWith(".mp4"));

        // 5 s falls 1 s into the second clip, 12 s 2 s into the third.
        MultiVideoTrimInfo trim = saved.trimInfo;
        assertEquals(1, trim.startIndex);
        assertEquals(1000, trim.startOffset);
        assertEquals(1000, trim.startTime);
        assertEquals(2, trim.endIndex);
        assertEquals(2000, trim.endOffset);
        assertEquals(2000, trim.endTime);
        assertTrue(trim.isTrimmed());

        // The result screen queues the save and starts the export service with it.
        Robolectric.buildActivity(ImageResultActivity.class, result).setup();
        idle();
        assertTrue(SaveManager.getInstance().isPending(saved.taskId));
        Intent service = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (ConvertService.class.getName().equals(next.getComponent().getClassName())) {
                service = next;
            }
        }
        assertNotNull("the export service is started", service);
        assertEquals(saved.taskId, ((SaveBean) service.getParcelableExtra("TKCgfRez")).taskId);
    }

    private String clip(String name, int durationMs) throws Exception {
        assumeTrue("ffmpeg makes the test clips", new File("/usr/bin/ffmpeg").canExecute());
        File clip = new File(folder.getRoot(), name);
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + durationMs / 1000 + ":size=160x120:rate=10", "-f", "lavfi", "-i",
                "sine=duration=" + durationMs / 1000, "-shortest", clip.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
        String path = clip.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120), new byte[0]);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[0]);
        return path;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
