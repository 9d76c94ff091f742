package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The export's MediaMuxer with one video and, when asked for, one audio track. The muxer starts
 * once every expected track has its format; samples written before that are kept and written
 * right after the start.
 */
class TrackMuxer {
    enum TrackType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private final boolean hasAudio;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;
    private final List<PendingSample> pending = new ArrayList<>();

    TrackMuxer(MediaMuxer muxer, boolean hasAudio) {
        this.muxer = muxer;
        this.hasAudio = hasAudio;
    }

    void addTrack(TrackType type, MediaFormat format) {
        if (type == TrackType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
    }

    /**
     * Starts the muxer when all expected formats are known; otherwise the call waits for the
     * missing one's addTrack and a later start.
     */
    void start() {
        if (started || videoFormat == null || (hasAudio && audioFormat == null)) {
            return;
        }
        videoTrack = muxer.addTrack(videoFormat);
        if (hasAudio) {
            audioTrack = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (PendingSample sample : pending) {
            info.set(0, sample.data.limit(), sample.presentationTimeUs, sample.flags);
            muxer.writeSampleData(trackOf(sample.type), sample.data, info);
        }
        pending.clear();
    }

    boolean isStarted() {
        return started;
    }

    void writeSampleData(TrackType type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(trackOf(type), buffer, info);
            return;
        }
        ByteBuffer copy = ByteBuffer.allocateDirect(info.size).order(ByteOrder.nativeOrder());
        buffer.limit(info.offset + info.size);
        buffer.position(info.offset);
        copy.put(buffer);
        copy.flip();
        pending.add(new PendingSample(type, copy, info.presentationTimeUs, info.flags));
    }

    /**
     * Finishes the file. Throws when the muxer never started, as no frame came out.
     */
    void stop() {
        if (!started) {
            throw new IllegalStateException("no frame was encoded");
        }
        started = false;
        muxer.stop();
    }

    void release() {
        muxer.release();
    }

    private int trackOf(TrackType type) {
        return type == TrackType.VIDEO ? videoTrack : audioTrack;
    }

    private static class PendingSample {
        final TrackType type;
        final ByteBuffer data;
        final long presentationTimeUs;
        final int flags;

        PendingSample(TrackType type, ByteBuffer data, long presentationTimeUs, int flags) {
            this.type = type;
            this.data = data;
            this.presentationTimeUs = presentationTimeUs;
            this.flags = flags;
        }
    }
}
