/*
 * Each public call only posts a message; handleMessage then makes the matching CameraThread call
 * on this handler's looper, so all camera work runs in order on that one thread. The stop message
 * is the last one that does anything: it wakes any caller blocked in release, quits the looper and
 * drops the thread reference, after which every message is ignored.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Hands the camera calls to the camera thread: 1 start the preview, 2 stop it and end the
 * thread, 3 focus on a point, 4 switch the flash (torch) on or off, 5 focus automatically, 6 take
 * a photo.
 */
public class RecorderHandler extends Handler {
    private static final int MSG_PREVIEW_START = 1;
    private static final int MSG_PREVIEW_STOP = 2;
    private static final int MSG_MANUAL_FOCUS = 3;
    private static final int MSG_SWITCH_FLASH = 4;
    private static final int MSG_AUTO_FOCUS = 5;
    private static final int MSG_TAKE_PICTURE = 6;

    private CameraThread thread;

    /**
     * The implicit Handler() constructor binds to the looper of the calling thread, so this must
     * be constructed on the camera thread.
     */
    RecorderHandler(CameraThread thread) {
        this.thread = thread;
    }

    /**
     * Opens the camera with the output size closest to width x height and starts the preview.
     */
    public void setup(int width, int height, Activity activity) {
        // The width and height travel in arg1 and arg2.
        sendMessage(obtainMessage(MSG_PREVIEW_START, width, height));
    }

    /**
     * Stops the preview and ends the camera thread; with needWait, returns when that is done.
     */
    public void release(boolean needWait) {
        // Sending inside the lock means the handler cannot reach its notifyAll before this thread
        // is waiting: notifyAll needs the same lock, and wait is what releases it.
        synchronized (this) {
            sendEmptyMessage(MSG_PREVIEW_STOP);
            // Without needWait, or when the thread is not running, release returns as soon as the
            // message is queued.
            if (needWait && thread != null && thread.isRunning) {
                try {
                    // An interrupt ends the wait early and is swallowed, so release can return
                    // before the stop has finished.
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Focuses on the touched point (x, y) of a view of the given size.
     */
    public void setTransform(float x, float y, int viewWidth, int viewHeight) {
        // The view size travels as floats in the array and is cast back to int on the camera
        // thread.
        sendMessage(obtainMessage(MSG_MANUAL_FOCUS, new float[]{x, y, viewWidth, viewHeight}));
    }

    /**
     * Takes a photo; the listener gets its JPEG data.
     */
    public void setCallback(CameraThread.Listener listener) {
        sendMessage(obtainMessage(MSG_TAKE_PICTURE, listener));
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after the stop find thread null and are dropped.
        if (thread == null) {
            return;
        }
        switch (msg.what) {
            case MSG_PREVIEW_START:
                thread.startPreview(msg.arg1, msg.arg2);
                break;
            case MSG_PREVIEW_STOP:
                thread.stopPreview();
                // Wakes the caller blocked in release as soon as the preview has stopped.
                synchronized (this) {
                    notifyAll();
                }
                Looper looper = Looper.myLooper();
                if (looper != null) {
                    // Quitting lets the camera thread's loop return and the thread end; any
                    // messages still queued are discarded.
                    looper.quit();
                }
                thread = null;
                break;
            case MSG_MANUAL_FOCUS:
                float[] point = (float[]) msg.obj;
                thread.focusOn(point[0], point[1], (int) point[2], (int) point[3]);
                break;
            case MSG_SWITCH_FLASH:
                thread.switchFlash();
                break;
            case MSG_AUTO_FOCUS:
                thread.autoFocus();
                break;
            case MSG_TAKE_PICTURE:
                thread.takePicture((CameraThread.Listener) msg.obj);
                break;
        }
    }
}
