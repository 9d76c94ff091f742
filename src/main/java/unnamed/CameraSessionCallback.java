/*
 * The events the camera side reports to its screen: flash support, the end of a camera thread,
 * errors, and the start and end of a recording.
 */
package unnamed;

/**
 * What the camera reports to its screen. Calls may come from the camera's threads.
 */
public interface CameraSessionCallback {
    /**
     * Whether the opened camera has a flash.
     */
    void onFlashAvailabilityChanged(boolean flash);

    /**
     * The camera thread has ended: the camera was released and the next one may be built.
     */
    void onCameraStarted();

    void onCameraError(Exception e);

    void onRecordingStarted();

    /**
     * The recorded file is complete (on the main thread).
     */
    void onRecordingFinished();
}
