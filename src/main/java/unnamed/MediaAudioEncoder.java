/*
 * Captures 16-bit mono PCM from the first microphone source that initializes and feeds it to an
 * AAC MediaCodec set up here. prepareEncoder builds and starts the codec and tells the listener;
 * startRecording then launches a dedicated thread running recordAudio. That loop runs while the
 * base class reports capturing with no stop and no end of stream. Each chunk goes through encode,
 * and frameAvailable wakes the base class's worker thread to move output into the muxer. release
 * drops the thread reference before the base teardown.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound track of a recording: 44.1 kHz mono from the microphone, encoded as AAC.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int FRAMES_PER_BUFFER = 25;
    private static final int[] AUDIO_SOURCES = {
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT
    };

    private Thread audioThread;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoder.Listener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepareEncoder() throws IOException {
        // Resets per-recording state: no muxer track yet, stream not ended, muxer not started.
        // drain relies on these to add the track at the first format change.
        trackIndex = -1;
        endOfStream = false;
        muxerStarted = false;
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        // Null surface and crypto: input arrives through ByteBuffers queued by encode.
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        // A failing listener is only logged, so the codec stays started.
        try {
            listener.onEncoderStarted(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void startRecording() {
        super.startRecording();
        // One audio thread per encoder; a repeated startRecording keeps the thread already
        // running.
        if (audioThread == null) {
            audioThread = new Thread(this::recordAudio, "AudioThread");
            audioThread.start();
        }
    }

    @Override
    protected void release() {
        audioThread = null;
        super.release();
    }

    /**
     * Reads the microphone and feeds the codec until capturing stops. Without a usable
     * microphone (or its permission) the track is filled with silence.
     */
    private void recordAudio() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 25 frames of 1024 bytes (25600); otherwise the minimum size rounded up to the
        // next multiple of 1024 and doubled. E.g. minSize 3584: (3584/1024 + 1) * 1024 * 2 = 8192,
        // below 25600, so 25600 is used.
        int bufferSize = Math.max(SAMPLES_PER_FRAME * FRAMES_PER_BUFFER, (minSize / SAMPLES_PER_FRAME + 1) * SAMPLES_PER_FRAME * 2);
        AudioRecord audioRecord = null;
        // Sources are tried in order. An instance that is not initialized is released and the next
        // source is tried; if every source fails, audioRecord ends up null.
        for (int source : AUDIO_SOURCES) {
            try {
                audioRecord = new AudioRecord(source, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    break;
                }
                audioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when this source failed, so the loop never leaves a failed instance in
            // audioRecord.
            audioRecord = null;
        }
        if (audioRecord == null) {
            // The direct buffer is zeroed at allocation and never written. 1024 bytes is 512
            // 16-bit samples, about 11.6 ms at 44.1 kHz, and the sleep is 512 * 1000 / 44100 = 11
            // ms in integer math, so silence is queued at roughly real-time pace.
            ByteBuffer silence = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
            while (capturing && !requestStop && !endOfStream) {
                silence.clear();
                encode(silence, SAMPLES_PER_FRAME, getPresentationUs());
                frameAvailable();
                try {
                    Thread.sleep(SAMPLES_PER_FRAME / 2 * 1000L / SAMPLE_RATE);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // One more drain request after the loop; it takes effect only if capturing is still on
            // and no stop was requested.
            frameAvailable();
            return;
        }
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
            audioRecord.startRecording();
            try {
                while (capturing && !requestStop && !endOfStream) {
                    buffer.clear();
                    // Reads up to 1024 bytes. The ByteBuffer overload leaves the position
                    // unchanged, so the position is set to read and flipped to expose exactly
                    // those bytes to encode.
                    int read = audioRecord.read(buffer, SAMPLES_PER_FRAME);
                    // Zero or negative results (error codes) are skipped without feeding the
                    // codec.
                    if (read > 0) {
                        buffer.position(read);
                        buffer.flip();
                        encode(buffer, read, getPresentationUs());
                        frameAvailable();
                    }
                }
                frameAvailable();
            } finally {
                // Nested finally blocks make sure the recorder is released even if stop or the
                // loop throws.
                audioRecord.stop();
            }
        } finally {
            audioRecord.release();
        }
    }
}
