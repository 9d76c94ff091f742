/*
 * Runs FfmpegAudioMixer's two entry points end to end on media files made in a temporary folder,
 * then probes each output for its stream types and audio length. A return of 0 means success and
 * anything else means the run stopped. The cancel flag is static and outlives a single call, so
 * setUp clears it before every test. The third test sets the flag, then clears it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.torsavia.glitchvideo.Clips;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;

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
        // Registers block counts for the temporary folder, so StatFs queries on that path see free
        // space.
        ShadowStatFs.registerStats(folder.getRoot(), 1_000_000, 1_000_000, 1_000_000);
        FfmpegAudioMixer.clearCancelFlag();
    }

    @Test
    public void musicIsCutLoopedFadedAndMixedWithTheTrimmedClipSound() throws Exception {
        File clip = Clips.make(folder.getRoot(), "clip.mp4", 6, true);
        File silent = Clips.make(folder.getRoot(), "silent.mp4", 4, false);
        File music = Clips.tone(folder.getRoot(), "music.m4a", 10);

        // The trim below cuts the clip from 1000 to 5000 ms, so the mixed sound must come out at
        // about 4 s.
        VideoBean video = Clips.videoBean(0, 4000, 6000);
        video.setVolume(0.6f);
        AudioCutterBean cutter = new AudioCutterBean(music.getAbsolutePath());
        cutter.setStartTime(1000);
        cutter.setEndTime(3000);
        // The music piece from 1000 to 3000 ms lasts 2 s, so it has to repeat to fill the 4 s the
        // assertion expects.
        cutter.setLoopCount(10000);
        cutter.setFadeInMs(1000);
        cutter.setFadeOutMs(1000);
        cutter.setVolume(0.5f);
        video.setAudioCutter(cutter);
        // The clip is cut from 1 s to 5 s.
        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        // Chained assignment sets the start time and offset to the same value, and the end time
        // and offset likewise.
        trim.startTime = trim.startOffset = 1000;
        trim.endTime = trim.endOffset = 5000;
        File out = new File(folder.getRoot(), "out.mp4");

        // silent.mp4 supplies the picture and clip.mp4 the sound; the SparseArray is empty because
        // no clip here needs silence put in.
        assertEquals(0, FfmpegAudioMixer.mixAudioIntoVideo(silent.getAbsolutePath(), video, out.getAbsolutePath(),
                new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>()));
        // Exactly one video stream and one audio stream, each listed once.
        assertEquals(Collections.singletonList("video"), Clips.probe(out, "v", "codec_type"));
        assertEquals(Collections.singletonList("audio"), Clips.probe(out, "a", "codec_type"));
        double seconds = Double.parseDouble(Clips.probe(out, "a", "duration").get(0));
        assertTrue("4 s of sound: " + seconds, seconds > 3.5 && seconds < 4.5);
    }

    @Test
    public void clipsWithAndWithoutSoundAreJoinedAndSpedUp() throws Exception {
        File clip = Clips.make(folder.getRoot(), "clip.mp4", 6, true);
        File mute = Clips.make(folder.getRoot(), "mute.mp4", 6, false);
        File exported = Clips.make(folder.getRoot(), "exported.mp4", 6, false);

        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        // Indices 0 to 1 take in both clips of the array.
        trim.startIndex = 0;
        trim.endIndex = 1;
        // The second clip has no sound: 6 s of silence stand in for it.
        SparseArray<Long> silent = new SparseArray<>();
        // Key 1 is the index of the mute clip, and the value is its length in ms.
        silent.append(1, 6000L);
        File out = new File(folder.getRoot(), "joined.mp4");

        assertEquals(0, FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath(), mute.getAbsolutePath()},
                trim, silent, exported.getAbsolutePath(), 2f, 0.5f, out.getAbsolutePath()));
        assertEquals(Collections.singletonList("audio"), Clips.probe(out, "a", "codec_type"));
        double seconds = Double.parseDouble(Clips.probe(out, "a", "duration").get(0));
        // 6 s + 6 s of sound is 12 s, and at twice the speed that gives about 6 s; 5.5 to 6.5 s is
        // accepted.
        assertTrue("12 s at twice the speed: " + seconds, seconds > 5.5 && seconds < 6.5);
    }

    @Test
    public void aCancelledMixStops() throws Exception {
        File clip = Clips.make(folder.getRoot(), "clip.mp4", 2, true);
        FfmpegAudioMixer.requestCancel();
        MultiVideoTrimInfo trim = new MultiVideoTrimInfo();
        File out = new File(folder.getRoot(), "cancelled.mp4");
        // With the flag set the call returns nonzero; the identical call after clearing returns 0,
        // so the flag alone stopped it.
        assertTrue(FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>(),
                clip.getAbsolutePath(), 1f, 1f, out.getAbsolutePath()) != 0);
        FfmpegAudioMixer.clearCancelFlag();
        assertEquals(0, FfmpegAudioMixer.mixAudioTracks(new String[]{clip.getAbsolutePath()}, trim, new SparseArray<>(),
                clip.getAbsolutePath(), 1f, 1f, out.getAbsolutePath()));
    }
}
