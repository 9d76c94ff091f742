/*
 * Provides test helpers that make real short media files with the ffmpeg command-line tool and
 * then register what Android's media classes would read from them with Robolectric's shadows.
 * Media tests first build a clip with make, then register it with describe, or do both at once
 * with clip. Because the length given to describe is kept apart from the real file, a test can
 * claim a long duration for a 2 s file. probe reads stream facts back with ffprobe, and videoBean
 * and editIntent build the cut data and start intent that the video editor receives. The ffmpeg
 * and ffprobe programs must be on the host's PATH.
 */
package com.torsavia.glitchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.CutInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Real media for the video tests, made by Debian's ffmpeg: 160x120 clips and tones. The host
 * decodes no media, so what a device's media classes would read from a file (length, size,
 * tracks) is handed to Robolectric's media shadows.
 */
public final class Clips {

    /**
     * Holds static helpers only, so no instances are made.
     */
    private Clips() {
    }

    /**
     * Runs ffmpeg on the arguments; the last one is the file it must write.
     */
    public static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // "-v error" keeps ffmpeg's output to errors only, and "-y" lets it overwrite a file left
        // by an earlier run.
        Collections.addAll(command, "ffmpeg", "-v", "error", "-y");
        Collections.addAll(command, args);
        // Merges stderr into stdout and waits for the process. A non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
        // A zero exit code alone is not taken as proof; the output file must also exist and be
        // non-empty.
        assertTrue(new File(args[args.length - 1]).length() > 0);
    }

    /**
     * A clip of the seconds, with a tone for its sound or mute.
     */
    public static File make(File dir, String name, int seconds, boolean sound) throws Exception {
        File clip = new File(dir, name);
        // Uses ffmpeg's test pattern at 160x120 and 10 frames a second. A 2 s clip therefore has
        // 20 frames.
        String video = "testsrc=duration=" + seconds + ":size=160x120:rate=10";
        if (sound) {
            // With "-shortest", the file ends with whichever input ends first, so picture and tone
            // both last the given seconds.
            ffmpeg("-f", "lavfi", "-i", video, "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest",
                    clip.getAbsolutePath());
        } else {
            ffmpeg("-f", "lavfi", "-i", video, clip.getAbsolutePath());
        }
        return clip;
    }

    /**
     * A clip made and told to the media shadows.
     */
    public static File clip(File dir, String name, int seconds, boolean sound) throws Exception {
        File clip = make(dir, name, seconds, sound);
        // Registers the clip's real length in ms with a prepare delay of 0, so its player is ready
        // at once.
        describe(clip, seconds * 1000L, 0, sound);
        return clip;
    }

    /**
     * Tells the media shadows the clip's length, its 160x120 H.264 track and, with sound, its AAC
     * track; its player is prepared after prepareMs.
     */
    public static void describe(File clip, long durationMs, int prepareMs, boolean sound) {
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        // MediaInfo takes an int duration, so longer lengths are capped at Integer.MAX_VALUE. The
        // retriever below still gets the full long value as text.
        ShadowMediaPlayer.addMediaInfo(source,
                new ShadowMediaPlayer.MediaInfo((int) Math.min(durationMs, Integer.MAX_VALUE), prepareMs));
        // The retriever reports metadata as strings, so the duration is registered as its decimal
        // text, e.g. "2000".
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        // The video track is registered with an empty sample array. Only its format is available
        // to read.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 120), new byte[0]);
        // Mute clips get no audio track at all, so code that counts tracks sees one instead of
        // two.
        if (sound) {
            ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[0]);
        }
    }

    /**
     * A 440 Hz tone, told to the media player's shadow under its path and its file Uri.
     */
    public static File tone(File dir, String name, int seconds) throws Exception {
        File tone = new File(dir, name);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, tone.getAbsolutePath());
        // The duration is in ms, e.g. 3 s gives 3000.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tone.getAbsolutePath()), info);
        // Registers the same info under the file Uri as well, so a player given either form finds
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(tone)), info);
        return tone;
    }

    /**
     * One entry ("codec_type", "duration"...) of each of the file's streams of a kind ("a" or "v"),
     * as ffprobe reads it.
     */
    public static List<String> probe(File file, String kind, String entry) throws Exception {
        // "csv=p=0" prints each stream's value alone on its own line, with no section name in
        // front.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", kind, "-show_entries",
                "stream=" + entry, "-of", "csv=p=0", file.getAbsolutePath()).start();
        List<String> values = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // Skips blank lines and trims the rest. A file with two audio streams yields two
            // values, and a file with none yields an empty list.
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    values.add(line.trim());
                }
            }
        }
        // Waits only after the output has been read to its end, then returns without checking the
        // exit code.
        p.waitFor();
        return values;
    }

    /**
     * A 160x120 video whose cut runs from start to end of clips lasting total ms together.
     */
    public static VideoBean videoBean(int start, long end, long total) {
        CutInfo cut = new CutInfo();
        cut.setStartTime(start);
        cut.setEndTime(end);
        // Sets the cut length as end minus start, e.g. start 500 and end 2000 give 1500.
        cut.setDuration(end - start);
        cut.setTotalDuration(total);
        VideoBean bean = new VideoBean();
        bean.setCutInfo(cut);
        bean.setVideoWidth(160);
        bean.setVideoHeight(120);
        return bean;
    }

    /**
     * The video editor's start, as the cut screen hands the clips and the cut to it.
     */
    public static Intent editIntent(List<String> paths, List<Integer> durations, int start, long end) {
        // Sums the clip lengths into a long, so durations of 2000 and 3000 give a total of 5000.
        long total = 0;
        for (int duration : durations) {
            total += duration;
        }
        // Uses the same extra keys the camera uses toward the cut screen, with filter and glitch
        // both set to 0.
        return new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putStringArrayListExtra("MAsrEyPR", new ArrayList<>(paths))
                .putIntegerArrayListExtra("p2D6pWz4", new ArrayList<>(durations))
                .putExtra("kzYBLJtL", 0)
                .putExtra("0E3a7Gtl", 0)
                .putExtra("YP7SrxvM", videoBean(start, end, total));
    }
}
