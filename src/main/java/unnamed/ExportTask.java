/*
 * Runnable that does the whole export in run once the setters have configured it. planSegments
 * opens every file in the trim range and places each on the output timeline; run then feeds the
 * files one after another through chained VideoTrackTranscoders sharing one encoder, with
 * transcode driving each until its frames are encoded. AudioCopy is pumped between frames up to
 * the written video time, so the muxer gets both tracks interleaved. SavedValueHolder holds the
 * code of the step under way and is read when something throws, and transcode polls the volatile
 * cancelled flag. The listener hears onStart, progress, then exactly one of onFinished, onError or
 * onCancel, all on the export thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.core.content.ContextCompat;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;
import com.torsavia.videocore.bean.TextOverlay;
import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.save.AspectMode;
import com.torsavia.videocore.save.SavedValueHolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Exports the edited video on a thread of its own: the input files, trimmed and joined, are
 * decoded (MediaExtractor, MediaCodec) onto a surface, drawn through the frame's background and
 * placement, the glitch timeline, the texts and the watermark (DecoderSurface) into the encoder's
 * surface, encoded as H.264 and muxed (MediaMuxer) with the inputs' own audio copied as it is.
 * A failure reports the code of the step it stopped in, which ExportProfile may turn into a retry:
 * 8881 the output can't be written, 8882 decoder, 8883 encoder set-up, 8884 encoder output, 8870
 * audio, 8861 no frame came out or the file could not be finished, 8888 the frames stalled, 8880
 * anything else.
 */
public class ExportTask implements Runnable {
    /**
     * Ten seconds in transcode with no frame work done ends the export with code 8888.
     */
    private static final long STALL_TIMEOUT_MS = 10000;

    public interface Listener {
        void onProgress(int percent);

        void onStart();

        /**
         * audioLeftOut: the inputs have audio that path lacks (muted, or it could not be copied as
         * it is), for the listener to put back.
         */
        void onFinished(String path, boolean audioLeftOut);

        void onError(int code, Exception e);

        void onCancel();
    }

    public interface VideoListener {
        /**
         * The input file at index has no audio track; durationMs is its whole length.
         */
        void putFrameTime(int index, long durationMs);
    }

    private final String[] paths;
    private final String outputPath;
    private final int width;
    private final int height;
    private FilterPreset preset;
    /**
     * Milliseconds; used for progress only when the planned total comes out as 0.
     */
    private float duration;
    private float offsetX;
    private float offsetY;
    private float scale = 1f;
    private boolean watermark;
    private AspectMode aspectMode = AspectMode.PRESERVE_ASPECT_FIT;
    private BaseFilter effectFilter;
    private int rotation;
    private List<TextOverlay> texts;
    private Listener listener;
    private VideoListener videoListener;
    private MultiVideoTrimInfo trimInfo;
    private long cutDuration;
    /**
     * Output time is input time divided by this; audio is copied only at exactly 1.
     */
    private float speed = 1f;
    private boolean muted;
    /**
     * Volatile because cancel is called from another thread while run polls it.
     */
    private volatile boolean cancelled;

    public ExportTask(String[] paths, String outputPath, int width, int height) {
        this.paths = paths;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
    }

    /**
     * The background behind the video where it does not cover the frame; null leaves it black.
     */
    public void setFilterPreset(FilterPreset preset) {
        this.preset = preset;
    }

    /**
     * The whole length in ms, for the progress when no cut is given.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * The video's shift in the frame, in output units (-1 to 1 spans it).
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Draws the app's mark in the bottom-right corner of every frame.
     */
    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public void setAspectMode(AspectMode aspectMode) {
        this.aspectMode = aspectMode;
    }

    public void setEffectFilter(BaseFilter effectFilter) {
        this.effectFilter = effectFilter;
    }

    /**
     * Degrees the decoder turns the frames back by: the files' own rotation minus this is how they
     * are drawn.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTexts(List<TextOverlay> texts) {
        this.texts = texts;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * The files from trimInfo.startIndex to endIndex are exported, the first from its
     * startOffset and the last up to its endOffset (ms); cutDuration is the cut's length in ms.
     */
    public void setTrim(MultiVideoTrimInfo trimInfo, long cutDuration) {
        this.trimInfo = trimInfo;
        this.cutDuration = cutDuration;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Leaves the audio out.
     */
    public void setMuted() {
        muted = true;
    }

    public void start() {
        new Thread(this, "ExportTask").start();
    }

    /**
     * Stops the export; the listener then gets onCancel and the output is deleted.
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * One input file's part of the export, in microseconds of that file.
     */
    private static class Segment {
        int index;
        String path;
        MediaExtractor extractor;
        /**
         * -1 until planSegments finds a track; a file without video is rejected, one without audio
         * keeps -1.
         */
        int videoTrack = -1;
        int audioTrack = -1;
        MediaFormat audioFormat;
        /**
         * Where this file's part starts inside the file; non-zero only for the first file.
         */
        long startUs;
        /**
         * -1 means up to the file's end; set only for the last file.
         */
        long endUs = -1;
        long fileDurationUs;
        /**
         * Where this part starts on the output timeline, already divided by speed.
         */
        long offsetUs;

        long lengthUs() {
            // E.g. a 10 s file with startUs 2 s and no end gives 8 s; with endUs 7 s it gives 5 s.
            return (endUs > 0 ? endUs : fileDurationUs) - startUs;
        }
    }

    @Override
    public void run() {
        // Clears any step code left by an earlier export, so a code read on failure belongs to
        // this run.
        SavedValueHolder.reset();
        List<Segment> segments = new ArrayList<>();
        TrackMuxer muxer = null;
        VideoTrackTranscoder transcoder = null;
        AudioCopy audio = null;
        Throwable failure = null;
        boolean audioLeftOut = false;
        try {
            // The listener is used without a null check, so setListener must come before start.
            listener.onStart();
            long totalUs = planSegments(segments);
            // Copying needs unchanged timing and the sound kept; the loop below also needs every
            // file to have audio in one format.
            boolean copyAudio = !muted && speed == 1f;
            for (Segment segment : segments) {
                if (segment.audioTrack < 0) {
                    if (videoListener != null) {
                        // Reports the file's whole length in ms, e.g. 4500000 µs as 4500.
                        videoListener.putFrameTime(segment.index, segment.fileDurationUs / 1000);
                    }
                    copyAudio = false;
                } else {
                    // Provisional: any audio in the inputs counts as left out until the copy is
                    // set up below.
                    audioLeftOut = true;
                    // Compared with the first file's format, so one 44100 Hz file and one 48000 Hz
                    // file turn copying off.
                    copyAudio &= sameAudio(segments.get(0).audioFormat, segment.audioFormat);
                }
            }
            // Marks the muxer and audio set-up as the step under way, so a throw here reports
            // 8881.
            SavedValueHolder.setSavedValue(8881);
            MediaMuxer mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer = new TrackMuxer(mediaMuxer, copyAudio);
            if (copyAudio) {
                audioLeftOut = false;
                // The audio track is added before any video is transcoded, with the first file's
                // format standing for all files.
                muxer.addTrack(TrackMuxer.TrackType.AUDIO, segments.get(0).audioFormat);
                audio = new AudioCopy(segments, muxer);
            }
            SavedValueHolder.reset();
            MediaFormat format = encoderFormat();

            List<TextOverlay> overlays = new ArrayList<>();
            if (texts != null) {
                overlays.addAll(texts);
            }
            if (watermark) {
                overlays.add(new Watermark(CollageMakerApplication.getAppContext()));
            }
            // Falls back to the set duration, e.g. 12000 ms at speed 1.5 gives 8000000 µs.
            if (totalUs <= 0) {
                totalUs = (long) (duration * 1000 / speed);
            }
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                // Each file gets its own transcoder over its extractor and trim bounds, all
                // writing into the same muxer.
                VideoTrackTranscoder next = new VideoTrackTranscoder(segment.extractor, segment.videoTrack,
                        format, muxer, speed, segment.startUs, segment.endUs);
                // Places this file's frames after the earlier files' on the output timeline.
                next.setTimeOffsetUs(segment.offsetUs);
                // Only the last transcoder signals end of input, so the encoder keeps running from
                // one file to the next.
                if (i == segments.size() - 1) {
                    next.signalEnd();
                }
                // The video is read through the segment's extractor; AudioCopy opens its own, so
                // the two reads never move each other's position.
                segment.extractor.selectTrack(segment.videoTrack);
                // Starts at the sync frame at or before the start, since decoding must begin at a
                // key frame.
                segment.extractor.seekTo(segment.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // The encoder and its surface go on from the previous file's transcoder.
                VideoTrackTranscoder previous = transcoder;
                // Assigned before configure, so run's finally releases this transcoder if
                // configure throws.
                transcoder = next;
                try {
                    next.configure(1f, effectFilter, Color.BLACK, new FrameSize(width, height), aspectMode, null,
                            false, false, true, preset, offsetX, offsetY, scale,
                            previous == null ? null : previous.saveState(), rotation, overlays);
                } finally {
                    // Runs after configure has taken the saved state, and also when configure
                    // throws.
                    if (previous != null) {
                        previous.release(false);
                    }
                }
                // Returns once this file's frames are all encoded, with the audio copied
                // alongside.
                transcode(transcoder, audio, totalUs);
            }
            if (audio != null) {
                SavedValueHolder.setSavedValue(8870);
                // Writes the audio that lies past the last video frame, up to the planned total.
                audio.copyUntil(totalUs);
            }
            // muxer.stop finishes the file; a throw here reports 8861.
            SavedValueHolder.setSavedValue(8861);
            muxer.stop();
            SavedValueHolder.reset();
        } catch (Throwable e) {
            failure = e;
        } finally {
            if (audio != null) {
                audio.release();
            }
            if (transcoder != null) {
                // The glitch filter's GL objects live in the encoder surface's context.
                if (effectFilter != null) {
                    try {
                        effectFilter.release();
                    } catch (Exception ignored) {
                    }
                }
                transcoder.release(true);
            }
            // Every extractor is released, even for files never transcoded, and failures are
            // ignored so the rest of the cleanup still runs.
            for (Segment segment : segments) {
                try {
                    segment.extractor.release();
                } catch (Exception ignored) {
                }
            }
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
        // Checked before failure, so the exception a cancel throws ends in onCancel rather than
        // onError.
        if (cancelled) {
            //noinspection ResultOfMethodCallIgnored
            new File(outputPath).delete();
            listener.onCancel();
        } else if (failure != null) {
            failure.printStackTrace();
            //noinspection ResultOfMethodCallIgnored
            new File(outputPath).delete();
            // The last step code set and not reset; 0 means no step was marked and is reported as
            // 8880.
            int code = SavedValueHolder.getSavedValue();
            listener.onError(code == 0 ? 8880 : code,
                    failure instanceof Exception ? (Exception) failure : new Exception(failure));
        } else {
            listener.onFinished(outputPath, audioLeftOut);
        }
    }

    /**
     * Opens the files of the trim range and finds their tracks, lengths and places on the output
     * timeline. Returns the output's length in microseconds, 0 when unknown.
     */
    private long planSegments(List<Segment> segments) throws IOException {
        int first = 0;
        int last = paths.length - 1;
        if (trimInfo != null) {
            // The trim indices are clamped into the paths array, e.g. startIndex -1 and endIndex 9
            // over 3 files give 0 to 2.
            first = Math.max(0, trimInfo.startIndex);
            last = Math.min(last, trimInfo.endIndex);
        }
        // Running output position: e.g. 6 s and 4 s files at speed 2 start at 0 and 3 s and total
        // 5 s.
        long offsetUs = 0;
        for (int i = first; i <= last; i++) {
            Segment segment = new Segment();
            segment.index = i;
            segment.path = paths[i];
            segment.extractor = new MediaExtractor();
            // Added before setDataSource, so run's finally releases the extractor even when
            // opening the file fails.
            segments.add(segment);
            segment.extractor.setDataSource(paths[i]);
            for (int t = 0; t < segment.extractor.getTrackCount(); t++) {
                MediaFormat format = segment.extractor.getTrackFormat(t);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // Only the first video track and the first audio track of a file are used.
                if (mime.startsWith("video/") && segment.videoTrack < 0) {
                    segment.videoTrack = t;
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        segment.fileDurationUs = format.getLong(MediaFormat.KEY_DURATION);
                    }
                } else if (mime.startsWith("audio/") && segment.audioTrack < 0) {
                    segment.audioTrack = t;
                    segment.audioFormat = format;
                }
            }
            if (segment.videoTrack < 0) {
                throw new IOException("no video track in " + paths[i]);
            }
            if (segment.fileDurationUs <= 0) {
                // A video format without a duration falls back to VolumeCalculator.getDuration
                // scaled by 1000.
                segment.fileDurationUs = VolumeCalculator.getDuration(paths[i]) * 1000;
            }
            // Offsets are in ms; a zero offset keeps the file's own start or end.
            if (trimInfo != null && i == first && trimInfo.startOffset > 0) {
                segment.startUs = trimInfo.startOffset * 1000L;
            }
            if (trimInfo != null && i == last && trimInfo.endOffset > 0) {
                segment.endUs = trimInfo.endOffset * 1000L;
            }
            segment.offsetUs = offsetUs;
            offsetUs += (long) (segment.lengthUs() / speed);
        }
        // A cut length wins over the summed files, e.g. 8000 ms at speed 2 gives 4000000 µs.
        return cutDuration > 0 ? (long) (cutDuration * 1000 / speed) : offsetUs;
    }

    /**
     * Runs one file through its transcoder until the encoder has taken all its frames, copying
     * the audio alongside and reporting the progress.
     */
    private void transcode(VideoTrackTranscoder transcoder, AudioCopy audio, long totalUs) throws IOException {
        long lastWork = System.currentTimeMillis();
        int lastPercent = -1;
        while (!transcoder.isEncoderEos()) {
            if (cancelled) {
                // Unwinds through run's finally, which releases everything before onCancel.
                throw new CancellationException();
            }
            // true means some frame work was done, so the stall clock restarts.
            if (transcoder.processFrames()) {
                lastWork = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastWork > STALL_TIMEOUT_MS) {
                SavedValueHolder.setSavedValue(8888);
                throw new IllegalStateException("the codecs stalled");
            } else {
                try {
                    // A short sleep while the codecs are busy, so the loop does not spin a core.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    throw new CancellationException();
                }
            }
            // Output time reached so far by the encoded video, in µs.
            long writtenUs = transcoder.getWrittenTimeUs();
            if (audio != null) {
                // Marked so a failure while copying audio reports 8870, then cleared for the video
                // steps.
                SavedValueHolder.setSavedValue(8870);
                audio.copyUntil(writtenUs);
                SavedValueHolder.reset();
            }
            if (totalUs > 0) {
                // Capped at 99 so 100 never shows before onFinished; e.g. 4.5 s written of 9 s
                // gives 50, reported once per change.
                int percent = (int) Math.min(99, writtenUs * 100 / totalUs);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onProgress(percent);
                }
            }
        }
    }

    private MediaFormat encoderFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface input: frames arrive by drawing, not as byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // A quarter bit per pixel at 30 frames a second, e.g. 6.9 Mbit/s for 720x1280.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (0.25f * 30 * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /**
     * Files join into one audio track only when they share codec, sample rate and channels.
     */
    private static boolean sameAudio(MediaFormat a, MediaFormat b) {
        // A missing format on either side means no match.
        return a != null && b != null && a.getString(MediaFormat.KEY_MIME).equals(b.getString(MediaFormat.KEY_MIME))
                && a.getInteger(MediaFormat.KEY_SAMPLE_RATE) == b.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                && a.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == b.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
    }

    /**
     * Copies the files' audio samples as they are into the output, each file's trimmed part at the
     * same place on the output timeline as its video.
     */
    private static class AudioCopy {
        private final List<Segment> segments;
        private final ByteBuffer buffer;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        private final TrackMuxer muxer;
        /**
         * Left open on the current segment's file between calls, so copying resumes where it
         * stopped.
         */
        private MediaExtractor extractor;
        /**
         * Index of the segment being copied; reaching segments.size() means all the audio is
         * written.
         */
        private int current;

        AudioCopy(List<Segment> segments, TrackMuxer muxer) {
            this.segments = segments;
            this.muxer = muxer;
            MediaFormat format = segments.get(0).audioFormat;
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            // Room for the largest sample the format declares, and at least 256 KiB.
            buffer = ByteBuffer.allocateDirect(Math.max(size, 256 * 1024));
        }

        /**
         * Writes the samples that fall before outputUs on the output timeline.
         */
        void copyUntil(long outputUs) throws IOException {
            while (current < segments.size()) {
                Segment segment = segments.get(current);
                // Opened lazily, when copying first reaches this segment.
                if (extractor == null) {
                    extractor = new MediaExtractor();
                    extractor.setDataSource(segment.path);
                    extractor.selectTrack(segment.audioTrack);
                    // Starts at the sync sample at or before startUs; earlier samples are stepped
                    // over below.
                    extractor.seekTo(segment.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                long sampleUs = extractor.getSampleTime();
                // The end of the file's samples, or a sample past the trim end, moves on to the
                // next segment.
                if (sampleUs < 0 || (segment.endUs > 0 && sampleUs > segment.endUs)) {
                    extractor.release();
                    extractor = null;
                    current++;
                    continue;
                }
                // Maps file time to output time with no speed division, which is why copying runs
                // only at speed 1; e.g. offset 6 s, start 0, sample 1.5 s gives 7.5 s.
                long at = sampleUs - segment.startUs + segment.offsetUs;
                if (at > outputUs) {
                    // The sample stays unread, so the next call starts with it.
                    return;
                }
                // Samples before the trim start, left over from the sync seek, are skipped.
                if (sampleUs >= segment.startUs) {
                    int size = extractor.readSampleData(buffer, 0);
                    if (size > 0) {
                        // The key-frame flag follows the extractor's sync flag.
                        info.set(0, size, at, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                        muxer.writeSampleData(TrackMuxer.TrackType.AUDIO, buffer, info);
                    }
                }
                extractor.advance();
            }
        }

        void release() {
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception ignored) {
                }
                extractor = null;
            }
        }
    }

    /**
     * The app's mark in the bottom-right corner, a quarter of the frame's width, over the whole
     * video.
     */
    private static class Watermark implements TextOverlay {
        private final Drawable mark;

        Watermark(Context context) {
            mark = ContextCompat.getDrawable(context, R.drawable.wm);
        }

        @Override
        public long getStartTime() {
            return 0;
        }

        @Override
        public long getEndTime() {
            return Long.MAX_VALUE;
        }

        @Override
        public boolean isActiveAt(long time) {
            return true;
        }

        @Override
        public void drawInto(Bitmap bitmap) {
            // E.g. on a 720 px wide frame the mark is 180 px wide, 90 px high for a 2:1 drawable,
            // and 22 px from the right and bottom edges.
            int w = bitmap.getWidth() / 4;
            // Height follows the drawable's aspect ratio; the max keeps a drawable without an
            // intrinsic width, which reports -1, from dividing by zero or going negative.
            int h = w * mark.getIntrinsicHeight() / Math.max(1, mark.getIntrinsicWidth());
            int margin = bitmap.getWidth() / 32;
            int right = bitmap.getWidth() - margin;
            int bottom = bitmap.getHeight() - margin;
            mark.setBounds(right - w, bottom - h, right, bottom);
            // Draws straight into the frame's overlay bitmap, over what is already there.
            mark.draw(new Canvas(bitmap));
        }
    }
}
