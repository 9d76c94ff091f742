/*
 * Owns one MP4 MediaMuxer shared by at most one video encoder and one audio encoder, told apart by
 * whether the encoder is a MediaVideoEncoder. Encoders register from their constructors, and
 * prepare, start and release pass to each registered encoder in turn. startedCount counts encoders
 * whose tracks are added. The muxer starts when that count reaches encoderCount, and is stopped
 * and released when it falls back to zero. The counting methods synchronize on this wrapper, which
 * is also the monitor encoders wait on until it starts.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MP4 file of a recording and its video and audio encoders. prepare makes the codecs, start
 * begins capturing, release stops it; the file is finished when every encoder has ended.
 */
public class MediaMuxerWrapper {
    private final MediaMuxer mediaMuxer;
    private MediaEncoder videoEncoder;
    private MediaEncoder audioEncoder;
    private int encoderCount;
    private int startedCount;
    private boolean started;

    public MediaMuxerWrapper(String path) throws IOException {
        mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) {
            videoEncoder.prepareEncoder();
        }
        if (audioEncoder != null) {
            audioEncoder.prepareEncoder();
        }
    }

    public void start() {
        if (videoEncoder != null) {
            videoEncoder.startRecording();
        }
        if (audioEncoder != null) {
            audioEncoder.startRecording();
        }
    }

    /**
     * Only requests stops; each encoder's thread finishes its track and calls stopMuxer later.
     * Dropping the references makes a second release do nothing.
     */
    public void release() {
        if (videoEncoder != null) {
            videoEncoder.stopRecording();
        }
        videoEncoder = null;
        if (audioEncoder != null) {
            audioEncoder.stopRecording();
        }
        audioEncoder = null;
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            videoEncoder = encoder;
        } else {
            audioEncoder = encoder;
        }
        // Recounted from the two slots, so registering a second encoder of the same kind replaces
        // the first without raising the count.
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * Called by each encoder once its track is added; the muxer starts with the last one.
     */
    synchronized boolean startMuxer() {
        startedCount++;
        // With two encoders, the first call returns false; the second starts the muxer and wakes
        // the waiting first encoder.
        if (encoderCount > 0 && startedCount == encoderCount) {
            mediaMuxer.start();
            started = true;
            notifyAll();
        }
        return started;
    }

    /**
     * Called by each encoder when it ends; the file is closed with the last one.
     */
    synchronized void stopMuxer() {
        startedCount--;
        // Uses <= 0 so the file closes when the last started encoder ends: 2 to 1 keeps it open, 1
        // to 0 stops and releases it.
        if (encoderCount > 0 && startedCount <= 0) {
            mediaMuxer.stop();
            mediaMuxer.release();
            started = false;
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        return mediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Writing is skipped when no encoder is counted, as after the file is closed.
        if (startedCount > 0) {
            mediaMuxer.writeSampleData(track, data, info);
        }
    }
}
