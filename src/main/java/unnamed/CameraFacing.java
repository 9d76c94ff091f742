/*
 * Maps the front and back camera choices to the LENS_FACING constant that CameraThread compares
 * each camera's characteristics against.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

/**
 * Which camera to open, with its camera2 LENS_FACING value.
 */
public enum CameraFacing {
    FRONT(CameraCharacteristics.LENS_FACING_FRONT),
    BACK(CameraCharacteristics.LENS_FACING_BACK);

    private final int facing;

    CameraFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }
}
