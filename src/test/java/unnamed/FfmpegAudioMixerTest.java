package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.util.SparseArray;

import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The audio steps of job 35 (and the music of job 33) for real: FfmpegAudioMixer's argument lists
 * run through VideoLib, whose natives the test shadow carries out with ffmpeg, over files ffmpeg
 * makes here.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegAudioMixerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        assumeTrue("ffmpeg runs VideoLib's work", new File("/usr/bin/ffmpeg").canExecute());
        ShadowStatFs.registerStats(folder.getRoot(), 1_000_000, 1_000_000, 1_000_000);
        FfmpegAudioMixer.clearCancelFlag();
    }

    @Test
    public void musicIsCutLoopedFadedAndMixedWithTheTrimmedClipSound() throws Exception {
        File clip = make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=6", "-shortest");
        File silent = make("silent.mp4", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=10");
        File music = make("music.m4a", "-f", "lavfi", "-i", "sine=frequency=440:duration=10");

        CutInfo cut = new CutInfo();
        cut.setDuration(4000);
        VideoBean video = new VideoBean();
        video.setCutInfo(cut);
        video.setVolume(0.6f);
        AudioCutterBean cutter = new AudioCutterBean(music.getAbsolutePath());
        cutter.setStartTime(1000);
        cutter.setEndTime(3000);
        cutter.setLoopCount(10000);
        cutter.setFadeInMs(1000);
        cutter.setFadeOutMs(1000);
        cutter.setVolume(0.5f);
        video.setAudioCutter(cutter);
        // The clip is cut from 1 s to 5 s.
        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        trim.startTime = trim.startOffset = 1000;
        trim.endTime = trim.endOffset = 5000;
        File out = new File(folder.getRoot(), "out.mp4");

        assertEquals(0, FfmpegAudioMixer.mixAudioIntoVideo(silent.getAbsolutePath(), video, out.getAbsolutePath(),
                new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>()));
        assertEquals(Collections.singletonList("video"), probe(out, "v", "codec_type"));
        assertEquals(Collections.singletonList("audio"), probe(out, "a", "codec_type"));
        double seconds = Double.parseDouble(probe(out, "a", "duration").get(0));
        assertTrue("4 s of sound: " + seconds, seconds > 3.5 && seconds < 4.5);
    }

    @Test
    public void clipsWithAndWithoutSoundAreJoinedAndSpedUp() throws Exception {
        File clip = make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=6", "-shortest");
        File mute = make("mute.mp4", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10");
        File exported = make("exported.mp4", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10");

        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        trim.startIndex = 0;
        trim.endIndex = 1;
        // The second clip has no sound: 6 s of silence stand in for it.
        SparseArray<Long> silent = new SparseArray<>();
        silent.append(1, 6000L);
        File out = new File(folder.getRoot(), "joined.mp4");

        assertEquals(0, FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath(), mute.getAbsolutePath()},
                trim, silent, exported.getAbsolutePath(), 2f, 0.5f, out.getAbsolutePath()));
        assertEquals(Collections.singletonList("audio"), probe(out, "a", "codec_type"));
        double seconds = Double.parseDouble(probe(out, "a", "duration").get(0));
        assertTrue("12 s at twice the speed: " + seconds, seconds > 5.5 && seconds < 6.5);
    }

    @Test
    public void aCancelledMixStops() throws Exception {
        File clip = make("clip.mp4", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=10",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest");
        FfmpegAudioMixer.requestCancel();
        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        File out = new File(folder.getRoot(), "cancelled.mp4");
        assertTrue(FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>(),
                clip.getAbsolutePath(), 1f, 1f, out.getAbsolutePath()) != 0);
        FfmpegAudioMixer.clearCancelFlag();
        assertEquals(0, FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>(),
                clip.getAbsolutePath(), 1f, 1f, out.getAbsolutePath()));
    }

    private File make(String name, String... args) throws Exception {
        File file = new File(folder.getRoot(), name);
        List<String> command = new ArrayList<>();
        Collections.addAll(command, "ffmpeg", "-v", "error", "-y");
        Collections.addAll(command, args);
        command.add(file.getAbsolutePath());
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
        return file;
    }

    private static List<String> probe(File file, String kind, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind, "-show_entries",
                "stream=" + entry, "-of", "csv=p=0", file.getAbsolutePath()).start();
        List<String> values = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    values.add(line.trim());
                }
            }
        }
        p.waitFor();
        return values;
    }
}
