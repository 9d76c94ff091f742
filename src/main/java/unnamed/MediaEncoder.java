/*
 * Base for one track of a recording: a MediaCodec encoder whose output a worker thread, started in
 * the constructor, moves into a shared MediaMuxerWrapper. Feeders call encode to queue input and
 * frameAvailable to bump a drain counter. The worker waits on sync and drains once per request. On
 * a stop request it drains, queues end of stream, drains up to the codec's final buffer, then
 * releases the codec and tells the muxer. capturing, requestStop and requestDrain are shared
 * between the feeding thread and the worker, and are changed under sync.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder drained on its own thread into the muxer.
 * prepareEncoder makes the codec, the muxer's start begins capturing, and its release stops: the
 * encoder then drains to the end of stream, releases the codec and ends its thread.
 */
public abstract class MediaEncoder implements Runnable {
    /**
     * Every dequeue waits at most 10 ms (10000 µs).
     */
    private static final int TIMEOUT_US = 10000;

    /**
     * What an encoder reports to the recorder, on the encoder's threads.
     */
    public interface Listener {
        /**
         * The codec runs: input may be fed now.
         */
        void onEncoderStarted(MediaEncoder encoder);

        /**
         * Capturing ended; the codec is being released.
         */
        void onEncoderStopped(MediaEncoder encoder);

        /**
         * The encoder has finished: its track is complete and its thread ends.
         */
        void onEncoderPrepared(MediaEncoder encoder);
    }

    protected final Object sync = new Object();
    protected volatile boolean capturing;
    protected volatile boolean requestStop;
    /**
     * Pending drain requests: frameAvailable increments it and run decrements it once per drain
     * pass, always under sync.
     */
    private int requestDrain;
    protected boolean endOfStream;
    protected boolean muxerStarted;
    protected int trackIndex;
    protected MediaCodec mediaCodec;
    protected final Listener listener;
    /**
     * Held weakly so the encoder does not keep the wrapper reachable; drain and release skip the
     * muxer once it has been collected.
     */
    private final WeakReference<MediaMuxerWrapper> muxer;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Time of the last written sample, used by getPresentationUs so timestamps never go backwards.
     */
    private long lastPresentationUs;

    MediaEncoder(MediaMuxerWrapper muxer, Listener listener) {
        this.muxer = new WeakReference<>(muxer);
        this.listener = listener;
        // Registers before the thread starts, so the wrapper's encoder count includes this encoder
        // before any track is added.
        muxer.addEncoder(this);
        // Holds sync while starting the thread, then waits until run has reset its flags and
        // notified, so the constructor returns only once the worker runs. The notify cannot be
        // missed, because run needs sync and wait releases it.
        synchronized (sync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Tells the thread that output is due. False when not capturing.
     */
    protected boolean frameAvailable() {
        synchronized (sync) {
            if (!capturing || requestStop) {
                return false;
            }
            // A counter, not a flag: three calls before the worker wakes give three drain passes.
            requestDrain++;
            sync.notifyAll();
        }
        return true;
    }

    @Override
    public void run() {
        // Resets the flags and wakes the waiting constructor.
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notify();
        }
        while (true) {
            boolean stop;
            boolean drain;
            // Reads and consumes one request under the lock, then drains outside it, so feeders
            // are not blocked while the codec is polled.
            synchronized (sync) {
                stop = requestStop;
                drain = requestDrain > 0;
                if (drain) {
                    requestDrain--;
                }
            }
            if (stop) {
                // Stop order: drain what is pending, queue an empty end-of-stream input, then
                // drain again. While endOfStream is set, the second drain keeps polling through
                // empty results until the codec's end-of-stream buffer arrives. Only then is
                // everything released.
                drain();
                signalEndOfStream();
                drain();
                release();
                break;
            }
            if (drain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        // Rechecks under the lock so a request made after the unlocked read is not
                        // slept through.
                        if (!requestStop && requestDrain == 0) {
                            sync.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt leaves the loop directly, skipping the stop sequence above.
                        break;
                    }
                }
            }
        }
        // Marks the encoder stopped so frameAvailable and stopRecording become no-ops, then
        // reports completion.
        synchronized (sync) {
            requestStop = true;
            capturing = false;
        }
        listener.onEncoderPrepared(this);
    }

    protected abstract void prepareEncoder() throws IOException;

    protected void startRecording() {
        synchronized (sync) {
            capturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            // Ignored when not capturing or already stopping, so repeated calls make a single stop
            // request.
            if (!capturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    protected void release() {
        try {
            // A listener failure is logged and does not prevent the codec and muxer from being
            // released.
            listener.onEncoderStopped(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before taking sync so a running encode loop sees it and leaves. The codec is
        // stopped under sync, so it is never released while encode is inside its locked block.
        capturing = false;
        synchronized (sync) {
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                    mediaCodec.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaCodec = null;
            }
        }
        MediaMuxerWrapper wrapper = muxer.get();
        // Only an encoder that added its track (muxerStarted) lowers the muxer's count; the last
        // one closes the file.
        if (muxerStarted && wrapper != null) {
            try {
                wrapper.stopMuxer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bufferInfo = null;
    }

    protected void signalEndOfStream() {
        // A null buffer with length 0 takes the end-of-stream branch of encode.
        encode(null, 0, getPresentationUs());
    }

    /**
     * Queues input data; a length of 0 or less ends the stream.
     */
    protected void encode(ByteBuffer buffer, int length, long presentationUs) {
        // Retries every 10 ms until an input buffer frees up; gives up when capturing ends or the
        // codec is released.
        while (capturing && mediaCodec != null) {
            synchronized (sync) {
                // Rechecked under the lock because release may have cleared the codec between the
                // loop test and here.
                if (!capturing || mediaCodec == null) {
                    break;
                }
                int index = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = mediaCodec.getInputBuffer(index);
                    input.clear();
                    if (buffer != null) {
                        // The buffer's remaining bytes must fit in the codec's input buffer, or
                        // put throws.
                        input.put(buffer);
                    }
                    if (length <= 0) {
                        endOfStream = true;
                        mediaCodec.queueInputBuffer(index, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mediaCodec.queueInputBuffer(index, 0, length, presentationUs, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Writes what the codec has ready into the muxer. The first output format adds the track;
     * the muxer starts once every encoder has added its own.
     */
    private void drain() {
        MediaMuxerWrapper wrapper = muxer.get();
        if (mediaCodec == null || wrapper == null) {
            return;
        }
        // Before end of stream, six empty polls in a row (about 60 ms) end this pass. After end of
        // stream, empty polls are not counted and the loop waits for the final buffer.
        int tries = 0;
        while (capturing) {
            int status = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream && ++tries > 5) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change would need a second track, which the muxer cannot add
                // once started.
                if (muxerStarted) {
                    throw new IllegalStateException("format changed twice");
                }
                MediaFormat format = mediaCodec.getOutputFormat();
                trackIndex = wrapper.addTrack(format);
                muxerStarted = true;
                // Every encoder but the last waits here, polling every 100 ms, until the last
                // one's startMuxer starts the muxer; it stops waiting early if capturing ends.
                if (!wrapper.startMuxer()) {
                    synchronized (wrapper) {
                        while (!wrapper.isStarted() && capturing) {
                            try {
                                wrapper.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (status >= 0) {
                ByteBuffer data = mediaCodec.getOutputBuffer(status);
                // Codec config data is already carried in the output format given to addTrack, so
                // it is dropped by zeroing its size.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (data != null && bufferInfo.size != 0 && muxerStarted) {
                    tries = 0;
                    // The timestamp is replaced with the capture clock at write time, not the
                    // input's time; getPresentationUs keeps the values non-decreasing for the
                    // muxer.
                    bufferInfo.presentationTimeUs = getPresentationUs();
                    wrapper.writeSampleData(trackIndex, data, bufferInfo);
                    lastPresentationUs = bufferInfo.presentationTimeUs;
                }
                // Released in every case, including dropped config buffers and buffers skipped
                // before the track was added.
                mediaCodec.releaseOutputBuffer(status, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // End of stream reached: clearing capturing ends this loop and turns encode
                    // and frameAvailable into no-ops.
                    capturing = false;
                    break;
                }
            }
        }
    }

    /**
     * The capture clock in microseconds, never earlier than the last sample written.
     */
    protected long getPresentationUs() {
        // nanoTime / 1000 gives microseconds: nanoTime 5,000,000,000 gives 5,000,000, but if the
        // last sample was at 5,000,010 that value is returned instead.
        return Math.max(System.nanoTime() / 1000L, lastPresentationUs);
    }
}
