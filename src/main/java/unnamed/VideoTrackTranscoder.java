/*
 * Re-encodes one video track: the extractor feeds compressed samples to a decoder, whose frames go
 * to the renderer's input surface; each kept frame is then pushed to the encoder's input surface,
 * and the encoder's output is written to the shared TrackMuxer as the video track. configure must
 * run before processFrames. Each processFrames call drains encoder output, then takes at most one
 * decoder output buffer, then feeds decoder input, all with zero dequeue timeouts. Frame times are
 * trimmed to a start/end window, divided by speed and shifted by an offset. An encoder and its
 * input surface can pass from one instance to the next through saveState and a CodecState, so
 * release frees them only when asked.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.torsavia.videocore.bean.TextOverlay;
import com.torsavia.videocore.filter.BaseFilter;
import com.torsavia.videocore.save.AspectMode;
import com.torsavia.videocore.save.FillModeCustomItem;
import com.torsavia.videocore.save.SavedValueHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

class VideoTrackTranscoder {
    private final MediaExtractor extractor;
    private final int trackIndex;
    private final MediaFormat encoderFormat;
    private final float speed;
    private final TrackMuxer muxer;
    /**
     * Shared by processEncoder and processDecoder; every dequeue overwrites it, so its values must
     * be used before the next dequeue.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    private MediaCodec encoder;
    private EncoderSurface inputSurface;
    private MediaCodec decoder;
    private DecoderSurface renderer;

    private ByteBuffer[] encoderOutputBuffers;
    private ByteBuffer[] decoderInputBuffers;
    private MediaFormat encoderOutputFormat;

    /**
     * inputEos means end of stream was queued to the decoder, outputEos that the decoder emitted
     * its end-of-stream buffer, encoderEos that encoder output is finished and processEncoder will
     * do nothing more.
     */
    private boolean inputEos;
    private boolean outputEos;
    private boolean encoderEos;

    /**
     * Checked in release so stop() is only called on codecs that were started.
     */
    private boolean decoderStarted;
    private boolean encoderStarted;

    /**
     * Timestamp of the last sample written to the muxer; frameDurationUs holds the gap between the
     * last two written samples.
     */
    private long lastPresentationTimeUs;
    /**
     * Time of the last frame pushed to the encoder surface, used to skip frames that follow it too
     * closely.
     */
    private long writtenTimeUs;
    private long frameDurationUs;
    /**
     * Stays -1 until the first frame at or after startTimeUs is rendered; later frame times are
     * made relative to it.
     */
    private long firstPresentationTimeUs = -1;
    private int rotationDegrees;

    private final long startTimeUs;
    private final long endTimeUs;

    private long timeOffsetUs;

    private boolean endSignaled;

    VideoTrackTranscoder(
            MediaExtractor extractor,
            int trackIndex,
            MediaFormat encoderFormat,
            TrackMuxer muxer,
            float speed,
            long startTimeUs,
            long endTimeUs) {

        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.encoderFormat = encoderFormat;
        this.muxer = muxer;
        this.speed = speed;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }

    /**
     * The returned state keeps the encoder, its surface and output buffer array alive for the next
     * configure call, so this instance must then be released with false, since release(true) stops
     * and frees them.
     */
    CodecState saveState() {
        CodecState state = new CodecState();
        state.encoder = encoder;
        state.outputBuffers = encoderOutputBuffers;
        state.inputSurface = inputSurface;
        return state;
    }

    long getWrittenTimeUs() {
        return writtenTimeUs;
    }

    long getFrameDurationUs() {
        return frameDurationUs;
    }

    int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * Multiplies by speed, undoing the division in processDecoder: a last written time of
     * 2,000,000 µs at speed 2 gives 4,000,000.
     */
    long getScaledPresentationTimeUs() {
        return (long) (lastPresentationTimeUs * speed);
    }

    boolean isEncoderEos() {
        return encoderEos;
    }

    boolean isEndSignaled() {
        return endSignaled;
    }

    /**
     * Once set, decoder end-of-stream triggers signalEndOfInputStream on the encoder, and the
     * encoder's end-of-stream buffer is written to the muxer instead of dropped.
     */
    void signalEnd() {
        endSignaled = true;
    }

    // Step results: 0 = nothing to do, 1 = state changed, try again, 2 = a buffer was handled.
    boolean processFrames() {
        // Returns whether any stage made progress. The decoder loop stops after one handled buffer
        // (result 2), so at most one frame is swapped into the encoder per call.
        boolean didWork = false;

        while (true) {
            int result = processEncoder();
            if (result == 0) break;
            didWork = true;
        }

        while (true) {
            int result = processDecoder();
            if (result == 0) break;
            didWork = true;
            if (result == 1) continue;
            if (result == 2) break;
        }

        while (true) {
            int result = processDecoderInput();
            if (result == 0) break;
            didWork = true;
        }

        return didWork;
    }

    private int processEncoder() {
        if (encoderEos) return 0;

        SavedValueHolder.setSavedValue(8884);
        int index = encoder.dequeueOutputBuffer(bufferInfo, 0);
        SavedValueHolder.reset();

        switch (index) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                // Without endSignaled the encoder never gets end of input, so once the decoder is
                // done an empty dequeue counts as the encoder being finished.
                if (outputEos && !endSignaled) {
                    encoderEos = true;
                }
                return 0;

            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                encoderOutputBuffers = encoder.getOutputBuffers();
                return 1;

            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                // The first format change adds the video track and starts the muxer; once the
                // muxer has started, later changes are ignored, while a second change before it
                // starts throws.
                if (!muxer.isStarted()) {
                    if (encoderOutputFormat != null) {
                        throw new RuntimeException("Video output format changed twice.");
                    }
                    encoderOutputFormat = encoder.getOutputFormat();
                    muxer.addTrack(TrackMuxer.TrackType.VIDEO, encoderOutputFormat);
                    muxer.start();
                }
                return 1;

            default:
                // Without endSignaled the end-of-stream buffer is dropped; with it, size, offset
                // and time are zeroed so an empty sample carrying the flag is written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encoderEos = true;
                    if (!endSignaled) {
                        encoder.releaseOutputBuffer(index, false);
                        return 2;
                    }
                    bufferInfo.set(0, 0, 0, bufferInfo.flags);
                }

                // Codec config buffers are released without being written as samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    encoder.releaseOutputBuffer(index, false);
                    return 1;
                }

                // Keeps written times non-decreasing: a time of 0 after last 1,000,000 with
                // duration 33,333 becomes 1,033,333; with no duration yet, 1,001,000.
                if (bufferInfo.presentationTimeUs < lastPresentationTimeUs) {
                    if (frameDurationUs > 0) {
                        bufferInfo.presentationTimeUs = lastPresentationTimeUs + frameDurationUs;
                    } else {
                        bufferInfo.presentationTimeUs = lastPresentationTimeUs + 1000;
                    }
                }

                muxer.writeSampleData(TrackMuxer.TrackType.VIDEO, encoderOutputBuffers[index], bufferInfo);
                frameDurationUs = bufferInfo.presentationTimeUs - lastPresentationTimeUs;
                lastPresentationTimeUs = bufferInfo.presentationTimeUs;

                encoder.releaseOutputBuffer(index, false);
                return 2;
        }
    }

    private int processDecoder() {
        if (outputEos) return 0;

        int index = decoder.dequeueOutputBuffer(bufferInfo, 0);

        switch (index) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return 0;

            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                return 1;

            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                return 1;

            default:
                // The end-of-stream buffer gets size 0 so it is never rendered.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (endSignaled) {
                        encoder.signalEndOfInputStream();
                    }
                    outputEos = true;
                    bufferInfo.size = 0;
                }

                boolean doRender = bufferInfo.size > 0;

                long presentationTime = bufferInfo.presentationTimeUs;

                // Trim only applies when startTimeUs > 0. With start 5,000,000, frames before
                // 4,990,000 are dropped; the first at 5,002,000 becomes 0 and a later 5,035,000
                // becomes 33,000.
                if (doRender && startTimeUs > 0) {
                    if (firstPresentationTimeUs < 0) {
                        if (presentationTime - startTimeUs < -10000) {
                            doRender = false;
                        } else {
                            firstPresentationTimeUs = presentationTime;
                            presentationTime = 0;
                        }
                    } else {
                        presentationTime -= firstPresentationTimeUs;
                        if (presentationTime < 0) {
                            presentationTime = 0;
                        }
                    }
                }

                // Speeds of 1 or not above 0 leave times unchanged; 33,000 at speed 2 becomes
                // 16,500.
                if (speed > 0 && speed != 1f) {
                    presentationTime = (long) (presentationTime / speed);
                }

                // The offset is added after the speed division, so it is not scaled.
                if (timeOffsetUs != 0) {
                    presentationTime += timeOffsetUs;
                }

                // Passing doRender sends the frame to the renderer's input surface before the
                // renderer is asked to draw it.
                decoder.releaseOutputBuffer(index, doRender);

                // Frames under 16666 µs after the last written one are skipped unless flags are
                // set; at speed 4 a 33,333 µs source spacing becomes 8,333, so every second frame
                // is pushed.
                if (doRender && (bufferInfo.flags != 0 || presentationTime - writtenTimeUs >= 16666)) {
                    writtenTimeUs = presentationTime;
                    renderer.beginFrame();
                    renderer.setTimestamp(presentationTime);
                    // The encoder surface takes nanoseconds, hence the factor 1000.
                    inputSurface.setPresentationTimeNs(presentationTime * 1000);
                    inputSurface.swapBuffers();
                }

                return 2;
        }
    }

    private int processDecoderInput() {
        // Nothing is fed once input ended or both codecs have finished.
        if (inputEos || (encoderEos && outputEos)) return 0;

        int sampleTrackIndex = extractor.getSampleTrackIndex();
        // The next sample belongs to another track, so it is left unread for this call.
        if (sampleTrackIndex >= 0 && sampleTrackIndex != trackIndex) {
            return 0;
        }

        int inputIndex = decoder.dequeueInputBuffer(0);
        if (inputIndex < 0) return 0;

        // A negative index means the extractor has no more samples, so an empty end-of-stream
        // buffer is queued.
        if (sampleTrackIndex < 0) {
            inputEos = true;
            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return 0;
        }

        ByteBuffer buf = decoderInputBuffers[inputIndex];
        int chunkSize = extractor.readSampleData(buf, 0);
        boolean isKeyFrame = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        long presentationTimeUs = extractor.getSampleTime();

        // A sample past endTimeUs ends input: the track is unselected and the extractor advanced
        // to its end, so it yields no further samples.
        if (endTimeUs > 0 && presentationTimeUs > endTimeUs) {
            inputEos = true;
            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            extractor.unselectTrack(sampleTrackIndex);
            while (extractor.advance()) {
            }
            return 0;
        }

        decoder.queueInputBuffer(
                inputIndex,
                0,
                chunkSize,
                presentationTimeUs,
                isKeyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);

        // Advance only after the sample was queued, so a missing input buffer retries the same
        // sample later.
        extractor.advance();
        return 2;
    }

    void setTimeOffsetUs(long offsetUs) {
        this.timeOffsetUs = offsetUs;
    }

    /**
     * Creates or reuses the encoder first, because the encoder surface is made current before the
     * renderer and decoder are built.
     */
    void configure(
            float volume,
            BaseFilter filter,
            int fillMode,
            FrameSize targetSize,
            AspectMode aspectMode,
            FillModeCustomItem fillModeCustomItem,
            boolean invert,
            boolean mirror,
            boolean applyRotation,
            FilterPreset transform,
            float hShift,
            float vShift,
            float zoomPercent,
            CodecState codecState,
            int playbackRotation,
            List<TextOverlay> BackEntiyList) {

        SavedValueHolder.setSavedValue(8883);
        if (codecState == null) {
            try {
                encoder = MediaCodec.createEncoderByType(encoderFormat.getString(MediaFormat.KEY_MIME));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The encoder takes frames from its input surface rather than input buffers;
            // makeCurrent precedes start.
            inputSurface = new EncoderSurface(encoder.createInputSurface());
            inputSurface.makeCurrent();
            encoder.start();
            encoderStarted = true;
            encoderOutputBuffers = encoder.getOutputBuffers();
        } else {
            encoder = codecState.encoder;
            inputSurface = codecState.inputSurface;
            encoderOutputBuffers = codecState.outputBuffers;
            encoderStarted = true;
        }
        SavedValueHolder.reset();

        extractor.selectTrack(trackIndex);
        MediaFormat decoderFormat = extractor.getTrackFormat(trackIndex);

        FrameSize renderSize = new FrameSize(
                decoderFormat.getInteger(MediaFormat.KEY_WIDTH),
                decoderFormat.getInteger(MediaFormat.KEY_HEIGHT));

        if (decoderFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            rotationDegrees = decoderFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        // With -1 the track's rotation is cleared and size kept. Otherwise e.g. rotation 90,
        // playback 0 gives 90 and swaps width and height; rotation 90, playback 90 gives 0, no
        // swap; rotation 0, playback 90 gives 270 and swaps.
        if (playbackRotation == -1) {
            if (rotationDegrees != 0) {
                decoderFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
            }
        } else {
            int targetRotation = (360 + rotationDegrees - playbackRotation) % 360;
            if (targetRotation != rotationDegrees) {
                decoderFormat.setInteger(MediaFormat.KEY_ROTATION, targetRotation);
            }
            if (targetRotation == 90 || targetRotation == 270) {
                renderSize = new FrameSize(renderSize.getHeight(), renderSize.getWidth());
            }
        }

        // renderSize is the possibly swapped decoded frame size; targetSize is set separately.
        renderer = new DecoderSurface(filter, transform, speed, BackEntiyList);
        renderer.setFillMode(fillMode);
        renderer.setTargetSize(targetSize);
        renderer.setOutputSize(renderSize);
        renderer.setAspectMode(aspectMode);
        renderer.setFillItem(fillModeCustomItem);
        renderer.setMirror(mirror);
        renderer.setInvert(invert);
        renderer.setOffset(hShift, vShift);
        renderer.setOffsetZ(zoomPercent);

        SavedValueHolder.setSavedValue(8882);
        try {
            decoder = MediaCodec.createDecoderByType(decoderFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The decoder outputs to the renderer's input surface, so processDecoder renders by
        // releasing buffers with true.
        decoder.configure(decoderFormat, renderer.getInputSurface(), null, 0);
        decoder.start();
        decoderStarted = true;
        decoderInputBuffers = decoder.getInputBuffers();
        SavedValueHolder.reset();
    }

    /**
     * Each step has its own try so one failure does not skip the rest; the encoder and its surface
     * are freed only when isCurrentEncoder is true.
     */
    void release(boolean isCurrentEncoder) {
        if (renderer != null) {
            try {
                renderer.release();
            } catch (Exception e) {
            }
            renderer = null;
        }

        if (decoder != null) {
            try {
                if (decoderStarted) decoder.stop();
            } catch (Exception e) {
            }

            try {
                decoder.release();
            } catch (Exception e) {
            }

            decoder = null;
        }

        if (isCurrentEncoder) {
            if (inputSurface != null) {
                try {
                    inputSurface.release();
                } catch (Exception e) {
                }
                inputSurface = null;
            }

            if (encoder != null) {
                try {
                    if (encoderStarted) encoder.stop();
                } catch (Exception e) {
                }

                try {
                    encoder.release();
                } catch (Exception e) {
                }

                encoder = null;
            }
        }
    }

    /**
     * Carries an encoder, its input surface and output buffers from saveState to configure; its
     * private fields are readable by the enclosing class.
     */
    class CodecState {
        private MediaCodec encoder;
        private EncoderSurface inputSurface;
        private ByteBuffer[] outputBuffers;
    }
}
