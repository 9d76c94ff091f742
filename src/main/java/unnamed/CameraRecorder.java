/*
 * Drives camera preview and recording. A VideoRenderer draws into the GLSurfaceView, and once it
 * hands over its SurfaceTexture a CameraThread is started, whose handler then receives setup,
 * pause, snapshot and transform requests. Recording builds a MediaMuxerWrapper with a video
 * encoder, plus an audio encoder unless audio is disabled. The shared encoder listener ties the
 * video encoder to the renderer and reports completion on the main thread. The recording flag
 * keeps start and stop from running twice, release tears down the muxer, the renderer and the
 * camera handler in that order, and a rotation in degrees can be read from JPEG bytes.
 */
package unnamed;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.filter.BaseFilter;

import java.io.File;

public class CameraRecorder {
    /**
     * Set from the camera thread's size listener; pause() does nothing until it is true.
     */
    private boolean ready=false;
    private boolean		recording = false;
    private GLSurfaceView glView;
    private VideoRenderer	glRenderer;
    private final CameraSessionCallback callback;
    private final int outWidth,	outHeight;//输出宽高
    private final int previewWidth, previewHeight;//预览宽高
    private final CameraFacing config;
    private final boolean flipHorizontal;
    private final boolean flipVertical;
    private MediaMuxerWrapper muxer;
    private final boolean audioDisabled;
    private final CameraManager cameraManager;
    private final boolean rotationEnabled;
    private final int orientation;
    private final boolean secondaryCamera;
    /**
     * Handler of the CameraThread, created on the first SurfaceTexture; it stays null until then,
     * so the forwarding methods below do nothing before rendering starts.
     */
    private RecorderHandler renderer = null;
    /**
     * Kept so the finished file can be scanned once the encoders report back.
     */
    private String outputPath;
    private final Activity activity;

    CameraRecorder(final CameraSessionCallback callback, final GLSurfaceView glView,
                   final int outWidth,final int outHeight, final int previewWidth, final int previewHeight, CameraFacing config,
                   final boolean flipHorizontal, final boolean flipVertical,
                   final boolean audioDisabled, CameraManager manager,
                   final boolean rotationAvailable,final int orientation, boolean secondaryCamera,Activity activity) {

        this.callback = callback;
        // Turns on GL error checking for every GL call made through this view.
        glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
        this.glView = glView;
        this.outWidth = outWidth;this.outHeight = outHeight;
        this.previewWidth = previewWidth;this.previewHeight = previewHeight;
        this.config = config;
        this.flipHorizontal = flipHorizontal;this.flipVertical = flipVertical;
        this.audioDisabled = audioDisabled;
        this.cameraManager = manager;
        this.rotationEnabled = rotationAvailable;
        this.orientation = orientation;
        this.secondaryCamera = secondaryCamera;
        this.activity=activity;
        if (glRenderer == null) {
            glRenderer = new VideoRenderer(glView);
        }
        // The camera opens lazily: nothing starts until the renderer supplies its SurfaceTexture
        // through this listener.
        glRenderer.setFrameListener(surface -> startRendering(surface));
    }

    public boolean isReady(){return this.ready;}
    public void release() {

        // Releases the muxer, then the GL filter, then the camera handler; muxer errors are only
        // printed, and nulling glRenderer makes the listeners below skip GL work.
        try {//释放muxer
            if (muxer!= null) {
                muxer.release();
                muxer = null;
            }
        } catch (final Exception e) {e.printStackTrace();}
        if (this.glRenderer != null) {//释放gl
            this.glRenderer.releaseFilter();
            this.glRenderer = null;
        }
        if (renderer != null) renderer.release(false);
    }
    public void stopRecording() {
        // Returns at once unless startRecording set the flag, so a second stop does nothing.
        if (!recording) return;
        try {
            if (muxer!= null) {
                muxer.release();
                muxer = null;
            }

        } catch (final Exception e) {
            // Release errors go to the callback, and the recording flag is cleared either way.
            try {
                e.printStackTrace();
                if(callback != null) callback.onCameraError(e);
            } catch (final Exception ex) {
                if(callback != null) callback.onCameraError(ex);
                ex.printStackTrace();

            }
        }
        recording = false;
    }
    public void pause(){
        if (!ready)return;
        // Sends message code 4 to the camera handler, only when ready and the handler exists.
        if(renderer!=null)renderer.sendMessage(renderer.obtainMessage(4));
    }
    public long getElapsedUs() {
        // Zero once release() has cleared the renderer.
        return glRenderer!=null?glRenderer.getStartTime():0;
    }

    /**
     * Synchronized so that concurrent surface callbacks can't create two camera threads; the
     * thread is created once, while setup runs on every call with the preview size.
     */
    private synchronized void startRendering(final SurfaceTexture surfaceTexture) {
        if (renderer == null) {//渲染线程为null
            // Runs with the camera's frame size and a ready flag: it stores rotation info, saves
            // ready and reports it as flash availability, then sizes the model matrix and the
            // texture buffer.
            final CameraThread cameraThread = new CameraThread(callback,(size, ready) -> {
                if (glRenderer!=null) {
                    FrameSize rotationInfo = new FrameSize(size.getWidth(), size.getHeight());//纵横比
                    glRenderer.setRotationInfo(rotationInfo);
                }
                this.ready=ready;
                if (callback!=null)callback.onFlashAvailabilityChanged(this.ready);

                final float width = size.getWidth();
                final float height = size.getHeight();
                // The model matrix update goes through the view's message queue rather than
                // running on the caller's thread.
                glView.post(() -> {
                    if (glRenderer != null) {
                        glRenderer.setRotation(orientation);
                        glRenderer.updateModelMatrix(width, height, rotationEnabled);
                    }
                });
                // Makes camera buffers match the reported size, so 1920x1080 frames fill a
                // 1920x1080 texture.
                if (glRenderer != null)
                    glRenderer.getTextureHolder().getSurfaceTexture() .setDefaultBufferSize(size.getWidth(), size.getHeight());
            }, surfaceTexture, cameraManager, config);
            cameraThread.start();
            renderer = cameraThread.getHandler();
        }
        renderer.setup(previewWidth, previewHeight,activity);
    }

    public void setFilter(BaseFilter filter){
        if(filter == null){
            return;
        }
        // Null filters are ignored; glRenderer must not yet have been released.
        glRenderer.setFilter(filter);
    }
    public void setTransform(float width,float height,int sensorOrientation,int displayOrientation){
        if(renderer != null) renderer.setTransform(width,height,sensorOrientation,displayOrientation);
    }

    public void takeSnapshot(){
        // Sends message code 5 to the camera handler, only once rendering has started.
        if(renderer!=null)renderer.sendMessage(renderer.obtainMessage(5));
    }


    public void setCallback(CameraThread.Listener callback){
        // Calls made before the camera thread exists are dropped, not queued.
        if(renderer != null){
            renderer.setCallback(callback);
        }
    }
    public void startRecording(final String outputPath) {
        // Ignored while a recording is already running.
        if (recording) return;
        final File fileToSave = new File(outputPath);
        final File dir = fileToSave.getParentFile();
        // The parent folder is created if it is missing; if that fails, the error is reported and
        // no recording starts.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {//创建文件夹
                if (callback!=null)callback.onCameraError(new Exception("Can't write"));
                return;
            }
        }
        this.outputPath = outputPath;
        try {
            muxer = new MediaMuxerWrapper(outputPath);
            // The encoders receive the muxer and encoderListener and are not kept here; the video
            // encoder also gets the view's measured size and the current filter.
            new MediaVideoEncoder(muxer, encoderListener, outWidth,outHeight,
                    flipHorizontal, flipVertical, glView.getMeasuredWidth(), glView.getMeasuredHeight(),
                    secondaryCamera, glRenderer.getFilter());
            // Audio is added only when enabled, matching the check in onEncoderPrepared.
            if (!audioDisabled) new MediaAudioEncoder(muxer, encoderListener);
            muxer.prepare();
            muxer.start();
            if(callback != null)callback.onRecordingStarted();
        } catch (final Exception e) {
            // Setup failures are sent to the callback.
            if (callback!=null)callback.onCameraError(e);
        }
        recording = true;
    }

    /**
     * Shared by the encoders of each recording, so its flags carry state between calls.
     */
    private final MediaEncoder.Listener encoderListener = new MediaEncoder.Listener() {
        private boolean hasVideo, hasAudio;
        @Override
        public void onEncoderStopped(MediaEncoder encoder) {
            // Clears the filter callback that onEncoderStarted gave the renderer.
            if (encoder instanceof MediaVideoEncoder && glRenderer != null) glRenderer.setFilterCallback(null);
        }

        @Override
        public void onEncoderStarted(MediaEncoder encoder) {
            // Hands the started video encoder to the renderer as its filter callback.
            if (encoder instanceof MediaVideoEncoder && glRenderer != null) glRenderer.setFilterCallback((MediaVideoEncoder)encoder);
        }

        @Override
        public void onEncoderPrepared(MediaEncoder encoder) {
            // The flags build up across calls; the block runs once video has reported and audio
            // has too, or audio is disabled, then both flags are reset for the next recording.
            hasVideo |= (encoder instanceof MediaVideoEncoder);
            hasAudio |= (encoder instanceof MediaAudioEncoder);
            if (hasVideo && (hasAudio || audioDisabled)) {
                hasVideo = false;
                hasAudio = false;
                //发现新文件
                VolumeCalculator.scanFile(CollageMakerApplication.getContext(),outputPath);
                // Posted to the main looper, so onRecordingFinished runs on the main thread
                // whatever thread the encoder reported from.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if(callback!=null) callback.onRecordingFinished();
                });
            }
        }
    };
    //--------------------------------EXIF------------------------------------
    public int readExifRotation(byte[] jpegData) {
        // Scans JPEG segments for marker 225 whose payload starts with the 4-byte value 1165519206
        // and two zero bytes, then walks its entries for tag 274 and maps value 1, 3, 6 or 8 to 0,
        // 180, 90 or 270 degrees; null, truncated or unmatched input gives 0.
        if (jpegData == null) {
            return 0;
        } else {
            int offset = 0;
            int length = 0;
            // Each pass needs a 255 byte at offset and more than three bytes left; the
            // post-increment leaves offset on the marker byte.
            while(offset + 3 < jpegData.length && (jpegData[offset++] & 255) == 255) {
                int marker = jpegData[offset] & 255;
                if (marker == 255) {
                    // padding byte: the next 0xFF starts the marker
                    continue;
                } else {
                    ++offset;
                    // Markers 216 and 1 carry no length and are skipped, while 217 and 218 end the
                    // search.
                    if (marker == 216 || marker == 1) {
                        continue;
                    }
                    if (marker == 217 || marker == 218) {
                        break;
                    }
                    // The 2-byte big-endian length counts itself, so a value under 2, or one that
                    // runs past the array, is rejected.
                    int length1 = this.readExifValue(jpegData, offset, 2, false);
                    if (length1 < 2 || offset + length1 > jpegData.length) {
                        return 0;
                    }
                    if (marker == 225 && length1 >= 8 && this.readExifValue(jpegData, offset + 2, 4, false)==1165519206 && this.readExifValue(jpegData, offset + 6, 2,false) == 0) {
                        // Skips the length and the six header bytes, leaving length as the rest of
                        // the payload.
                        offset += 8;
                        length = length1 - 8;
                        break;
                    }
                    offset += length1;
                }
            }
            if (length > 8) {
                // These 4 bytes set byte order: 1229531648 means little-endian, 1296891946
                // big-endian, and any other value gives 0.
                int tag = readExifValue(jpegData, offset, 4, false);// 1229531648   1296891946
                boolean littleEndian=false;
                if (tag != 1229531648) {
                    if(tag != 1296891946)return 0;
                }else {littleEndian=true;}
                // The offset counts from the start of this block; adding 2 steps past the 2-byte
                // entry count, and the result must lie between 10 and the remaining length.
                int tagOffset = readExifValue(jpegData, offset + 4, 4, littleEndian) + 2;
                if (tagOffset >= 10 && tagOffset <= length) {
                    offset += tagOffset;
                    length -= tagOffset;
                    int tagCount = readExifValue(jpegData, offset - 2, 2, littleEndian);
                    // Entries are 12 bytes, with a 2-byte tag first and the value 8 bytes in; the
                    // loop stops when the count runs out or fewer than 12 bytes remain.
                    while(tagCount-- > 0 && length >= 12) {
                        tag = readExifValue(jpegData, offset, 2, littleEndian);
                        if (tag == 274) {
                            switch(this.readExifValue(jpegData, offset + 8, 2, littleEndian)) {
                                case 1:
                                    return 0;
                                case 3:
                                    return 180;
                                case 6:
                                    return 90;
                                case 8:
                                    return 270;
                                default:
                                    return 0;
                            }
                        }
                        offset += 12;
                        length -= 12;
                    }
                }
            }

            return 0;
        }
    }
    /**
     * Reads length bytes as a number; little-endian starts at the last byte and steps back. Bytes
     * 0x01 0x02 give 258 big-endian and 513 little-endian, and past four bytes the earliest ones
     * shift out.
     */
    private int readExifValue(byte[] jpegData, int offset, int length, boolean littleEndian) {
        int val = 0;
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        while(length-- > 0) {
            val = val << 8 | jpegData[offset] & 255;
            offset += step;
        }
        return val;
    }
    /**
     * Adds two rotations in degrees, wrapping at 360: 270 plus 180 gives 90.
     */
    public int addRotation(int rotation, int newRotation) {
        return (rotation + newRotation) % 360;
    }
}
