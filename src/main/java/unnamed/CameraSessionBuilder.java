/*
 * Collects camera-session settings through chained setters and turns them into a CameraRecorder in
 * build(). build() gets the camera service, reads the current screen orientation and passes every
 * stored setting to the CameraRecorder constructor, then hands it the chosen filter. The builder
 * keeps the Activity only until build() runs, so build() should be called once.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraManager;
import android.opengl.GLSurfaceView;

import com.torsavia.videocore.filter.BaseFilter;

public class CameraSessionBuilder {

    private Activity activity;
    private GLSurfaceView glSurfaceView;
    private Resources resources;
    private CameraSessionCallback callback;

    /**
     * Defaults: front camera, a 720x1280 preview and a 1280x720 output, unless the setters below
     * change them.
     */
    private CameraFacing facing = CameraFacing.FRONT;

    private BaseFilter filter;

    private int previewWidth = 720;
    private int previewHeight = 1280;

    private boolean hdr = false;
    private boolean stabilization = false;
    private boolean autoFocus = false;
    private boolean mirror = false;

    private int outputWidth = 1280;
    private int outputHeight = 720;

    public CameraSessionBuilder(Activity activity, GLSurfaceView glSurfaceView) {
        this.activity = activity;
        this.glSurfaceView = glSurfaceView;
        this.resources = activity.getResources();
    }

    public CameraSessionBuilder setCallback(CameraSessionCallback callback) {
        this.callback = callback;
        return this;
    }

    public CameraSessionBuilder setPreviewSize(int width,int height) {
        previewWidth = width;
        previewHeight = height;
        return this;
    }

    public CameraSessionBuilder setFilter(BaseFilter filter) {
        this.filter = filter;
        return this;
    }

    public CameraSessionBuilder setOutputSize(int width,int height) {
        outputWidth = width;
        outputHeight = height;
        return this;
    }

    public CameraSessionBuilder setFacing(CameraFacing cameraFacing) {
        this.facing = cameraFacing;
        return this;
    }

    public CameraSessionBuilder setMirror(boolean isMirror) {
        this.mirror = isMirror;
        return this;
    }

    public CameraRecorder build() {
        int orientation = 0;
        // The view is required, so build() throws before touching any system service when it is
        // missing.
        if (glSurfaceView == null) {
            throw new IllegalArgumentException("glSurfaceView and windowManager, multiVideoEffects is NonNull !!");
        }
        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // In portrait the orientation stays 0; in landscape it comes from the display rotation
        // index. For example, rotation 1 (90°) gives (1 - 2) * 90 = -90 and rotation 3 (270°)
        // gives 90.
        boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            orientation = (rotation - 2) * 90;
        }
        CameraRecorder camera2Helper = new CameraRecorder(callback, glSurfaceView, previewWidth,
                previewHeight, outputWidth, outputHeight, facing, stabilization, hdr, autoFocus,
                cameraManager, isLandscape, orientation, mirror, activity);
        camera2Helper.setFilter(filter);
        // Dropping these references stops the builder from holding the Activity after the recorder
        // exists. A second build() call would then fail on the null activity.
        activity = null;
        resources = null;
        return camera2Helper;
    }
}
