/*
 * Runs one camera2 session on its own looper thread. run prepares the looper, creates the
 * RecorderHandler and wakes any caller waiting in getHandler. Device, session, capture and image
 * callbacks run on a separate CameraBackground thread, which startPreview starts and stopPreview
 * quits. The setup is a chain: startPreview opens the first camera with the requested facing, the
 * device callback builds the session, and the session callback starts the repeating preview.
 * Focus, torch and still capture all change the shared request builder and resubmit it, and once
 * the looper quits, the callback hears onCameraStarted.
 */
package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera2 session of the recorder, on a looper thread of its own (driven through its
 * RecorderHandler): the preview goes into the GL view's SurfaceTexture, a still capture into a
 * JPEG ImageReader. The thread ends when the preview stops, and the callback then hears
 * onCameraStarted.
 */
public class CameraThread extends Thread {

    /**
     * The photo asked for through RecorderHandler.setCallback.
     */
    public interface Listener {
        /**
         * The JPEG data of the photo, on the camera's background thread.
         */
        void onPictureTaken(byte[] data);

        /**
         * The request of the photo, once the camera has completed it.
         */
        void onCaptureRequest(CaptureRequest request);
    }

    /**
     * The preview runs: the chosen camera output size and whether the camera has a flash.
     */
    interface PreviewListener {
        void onPreviewStarted(Size size, boolean flashSupported);
    }

    /**
     * Lock and condition for the handoff between run and getHandler; handler and isRunning are
     * written under it.
     */
    private final Object readyFence = new Object();
    private final CameraSessionCallback callback;
    private final PreviewListener previewListener;
    private final SurfaceTexture surfaceTexture;
    private final CameraManager cameraManager;
    private final CameraFacing facing;
    private RecorderHandler handler;
    /**
     * Volatile so that readers outside the lock see the latest value; it is true from the
     * handler's creation until the looper returns.
     */
    volatile boolean isRunning;
    private HandlerThread backgroundThread;
    /**
     * Handler of the CameraBackground thread, where device, session, capture and image callbacks
     * arrive; it stays null until startPreview finds a matching camera.
     */
    private Handler backgroundHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    /**
     * One builder shared by the preview, focus and torch changes. Every change is resubmitted
     * through repeat, so each setting persists into later requests.
     */
    private CaptureRequest.Builder requestBuilder;
    private ImageReader imageReader;
    private Size cameraSize;
    private Rect sensorArraySize;
    /**
     * Rotation of the sensor in degrees, used as the JPEG orientation; it is 0 when the camera
     * doesn't report one.
     */
    private int sensorOrientation;
    private boolean flashSupported;
    /**
     * Reset by stopPreview, so the next session starts with the torch off.
     */
    private boolean torchOn;

    CameraThread(CameraSessionCallback callback, PreviewListener previewListener, SurfaceTexture surfaceTexture,
                 CameraManager cameraManager, CameraFacing facing) {
        super("CameraThread");
        this.callback = callback;
        this.previewListener = previewListener;
        this.surfaceTexture = surfaceTexture;
        this.cameraManager = cameraManager;
        this.facing = facing;
    }

    /**
     * Waits until the thread's looper runs.
     */
    public RecorderHandler getHandler() {
        // The loop re-checks isRunning after every wakeup. An interrupt stops the wait, and null
        // is returned if the looper isn't running yet.
        synchronized (readyFence) {
            while (!isRunning) {
                try {
                    readyFence.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
            return handler;
        }
    }

    @Override
    public void run() {
        // Gives this thread a message queue before the handler is created and the loop starts.
        Looper.prepare();
        synchronized (readyFence) {
            handler = new RecorderHandler(this);
            isRunning = true;
            // Wakes every caller blocked in getHandler.
            readyFence.notifyAll();
        }
        // Blocks and handles messages until the looper is quit; only then does the code below run.
        Looper.loop();
        if (callback != null) {
            // Fires only after the loop has ended, telling listeners this thread is finishing and
            // a new one can be built.
            callback.onCameraStarted();
        }
        synchronized (readyFence) {
            handler = null;
            isRunning = false;
        }
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // Runs on the background thread, and the session is built at once from the opened
            // device.
            createSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The device is closed and cleared, so takePicture returns early afterwards.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            cameraDevice = null;
            if (callback != null) {
                callback.onCameraError(new IllegalStateException("camera error " + error));
            }
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession captureSession) {
            session = captureSession;
            // Continuous video focus is set before the first repeating request, so the preview
            // begins focusing on its own.
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            // repeat needs session to be set, which the first line of this method does.
            repeat();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession captureSession) {
            if (callback != null) {
                callback.onCameraError(new IllegalStateException("camera session not configured"));
            }
        }
    };

    /**
     * Opens the camera of the chosen facing, with the preview size closest to width x height.
     */
    void startPreview(int width, int height) {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Cameras with no reported facing or a different facing are skipped; if none
                // match, the loop ends without opening any camera.
                if (lensFacing == null || lensFacing != facing.getFacing()) {
                    continue;
                }
                sensorArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                flashSupported = flash != null && flash;
                Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                sensorOrientation = orientation == null ? 0 : orientation;
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // The preview size is the one closest to the requested size, and the JPEG size is
                // then matched to that preview size rather than to the request.
                cameraSize = closestSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                Size jpegSize = closestSize(map.getOutputSizes(ImageFormat.JPEG), cameraSize.getWidth(), cameraSize.getHeight());
                // The reader holds only one image, which takePicture's listener closes after
                // copying its bytes.
                imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
                backgroundThread = new HandlerThread("CameraBackground");
                backgroundThread.start();
                backgroundHandler = new Handler(backgroundThread.getLooper());
                // Opening completes asynchronously, and deviceCallback.onOpened continues the
                // setup on backgroundHandler.
                cameraManager.openCamera(id, deviceCallback, backgroundHandler);
                // Only the first matching camera is used.
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }

    /**
     * The size with the least difference from width x height.
     */
    static Size closestSize(Size[] sizes, int width, int height) {
        // Starts from the first size, and only a strictly smaller difference replaces it, so ties
        // keep the earlier size. Example: for 1920x1080, 1920x1088 differs by 8 and 1280x720 by
        // 1000, so 1920x1088 wins. An empty array throws here.
        Size best = sizes[0];
        for (Size size : sizes) {
            if (Math.abs(size.getWidth() - width) + Math.abs(size.getHeight() - height)
                    < Math.abs(best.getWidth() - width) + Math.abs(best.getHeight() - height)) {
                best = size;
            }
        }
        return best;
    }

    private void createSession() {
        try {
            // The camera sizes its stream from the texture's default buffer size, so this is set
            // before the Surface is made.
            surfaceTexture.setDefaultBufferSize(cameraSize.getWidth(), cameraSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            // The repeating request targets only the preview surface; the JPEG reader receives
            // images only from takePicture's own request.
            requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            requestBuilder.addTarget(surface);
            // Both outputs are declared now because a capture session can only send frames to the
            // surfaces it was created with.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), sessionCallback, backgroundHandler);
            // Called as soon as session creation is requested, before onConfigured, so the
            // listener learns the size even though the session may still fail.
            previewListener.onPreviewStarted(cameraSize, flashSupported);
        } catch (CameraAccessException | IllegalStateException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }

    private void repeat() {
        // Calls made before onConfigured or after stopPreview do nothing.
        if (session == null) {
            return;
        }
        try {
            // Each call replaces the running repeating request with one built from the builder's
            // current state.
            session.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }

    void stopPreview() {
        torchOn = false;
        if (session != null) {
            // Teardown runs in reverse order of setup: session, device, reader, then the
            // background thread, whose quitSafely still delivers callbacks already due.
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            backgroundThread = null;
        }
    }

    /**
     * Focuses on a 800 x 800 sensor area around the touched point; the view's x runs along the
     * sensor's y because the sensor lies a quarter turn from the portrait view.
     */
    void focusOn(float x, float y, int viewWidth, int viewHeight) {
        if (session == null || sensorArraySize == null) {
            return;
        }
        // The view's x maps to the sensor's y and the view's y to the sensor's x. Example: on a
        // 1080x1920 view with a 4000x3000 array, a touch at (540, 960) gives sensor x 2000 and y
        // 1500, so the area starts at (1600, 1100).
        int sensorY = (int) (x / viewWidth * sensorArraySize.height());
        int sensorX = (int) (y / viewHeight * sensorArraySize.width());
        MeteringRectangle area = new MeteringRectangle(Math.max(sensorX - 400, 0), Math.max(sensorY - 400, 0),
                800, 800, MeteringRectangle.METERING_WEIGHT_MAX - 1);
        requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{area});
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        // AUTO focus mode scans once when triggered rather than continuously, so focus stays on
        // the chosen area.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        triggerFocus();
    }

    private void triggerFocus() {
        // The START trigger goes out in one capture and is set back to IDLE before the preview is
        // resubmitted, so the scan isn't restarted with every preview frame.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        try {
            session.capture(requestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        // The resubmitted preview also carries the new focus mode and regions.
        repeat();
    }

    void switchFlash() {
        if (!flashSupported || session == null) {
            return;
        }
        // Flips only when the camera has a flash and a session is running, and the preview request
        // carries the new state.
        torchOn = !torchOn;
        requestBuilder.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        repeat();
    }

    void autoFocus() {
        if (session == null) {
            return;
        }
        // Returns to continuous picture focus, while any regions set by focusOn stay in the
        // builder.
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        triggerFocus();
    }

    /**
     * Captures one JPEG, rotated by the sensor orientation, into the image reader.
     */
    void takePicture(Listener listener) {
        if (session == null || cameraDevice == null || imageReader == null) {
            return;
        }
        // The listener is replaced on each call, so only the latest caller's listener receives the
        // next image.
        imageReader.setOnImageAvailableListener(reader -> {
            // Closing the image frees the reader's single slot for the next capture.
            try (Image image = reader.acquireNextImage()) {
                // A JPEG image has one plane holding the whole compressed file.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                listener.onPictureTaken(data);
            }
        }, backgroundHandler);
        try {
            CaptureRequest.Builder still = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            still.addTarget(imageReader.getSurface());
            // The rotation comes from the sensor orientation alone, with device orientation and
            // lens facing not taken into account.
            still.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
            // The current torch state is carried over, so the still matches the preview's
            // lighting.
            still.set(CaptureRequest.FLASH_MODE, torchOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // A one-shot request sent alongside the repeating preview, which carries on afterwards
            // without being resubmitted.
            session.capture(still.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession captureSession, CaptureRequest request, TotalCaptureResult result) {
                    // This callback and the reader's image callback are independent, so the
                    // request and the JPEG bytes may reach the listener in either order.
                    listener.onCaptureRequest(request);
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            if (callback != null) {
                callback.onCameraError(e);
            }
        }
    }
}
