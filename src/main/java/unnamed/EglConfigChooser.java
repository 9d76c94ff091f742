/*
 * Chooses an EGL frame-buffer configuration for a GLSurfaceView. The constructor builds a
 * terminated attribute list from the depth flag and the ES version, and stores the channel sizes
 * it expects. chooseConfig queries EGL twice, first for the number of matches and then for the
 * matches themselves. It returns the first match whose depth and stencil reach the stored minimums
 * and whose colour and alpha sizes equal the stored values exactly.
 */
package unnamed;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
    private final int[] configAttribs;
    private final int alphaSize;
    private final int blueSize;
    private final int greenSize;
    private final int redSize;
    private final int depthSize;
    private final int stencilSize;

    public EglConfigChooser(boolean needDepth, int esVersion) {
        // Depth is 16 when requested and 0 otherwise. The same value later serves as the minimum
        // depth that chooseConfig accepts.
        int depth = needDepth ? 16 : 0;
        // Key/value pairs followed by a single trailing key with no value. The depth entry is the
        // only one that varies.
        int[] attribs = {
                12324, 8,
                12323, 8,
                12322, 8,
                12321, 0,
                12325, depth,
                12326, 0,
                12344
        };
        switch (esVersion) {
            case 2:
                // insert the renderable type before the terminating attribute
                int[] extended = new int[attribs.length + 2];
                // Copies every entry except the terminator, so the new pair lands where the
                // terminator was. With 13 base entries, the new pair goes to indices 12 and 13 and
                // the terminator moves to 14.
                System.arraycopy(attribs, 0, extended, 0, attribs.length - 1);
                extended[attribs.length - 1] = 12352;
                extended[attribs.length] = 4;
                extended[attribs.length + 1] = 12344;
                attribs = extended;
                // falls through
            default:
                // Any version other than 2 keeps the base list. Red, green and blue must later
                // equal 8 and alpha must equal 0, while depth and stencil act only as minimums.
                this.configAttribs = attribs;
                this.redSize = 8;
                this.greenSize = 8;
                this.blueSize = 8;
                this.alphaSize = 0;
                this.depthSize = depth;
                this.stencilSize = 0;
        }
    }

    /**
     * Reads one attribute of a config and returns defaultValue when the query reports failure.
     */
    private int getAttribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
        int[] value = new int[1];
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : defaultValue;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] num = new int[1];
        // This first call passes no array; it only learns how many configs match.
        if (!egl.eglChooseConfig(display, this.configAttribs, (EGLConfig[]) null, 0, num)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        } else {
            int configCount = num[0];
            if (configCount <= 0) {
                throw new IllegalArgumentException("No configs match configSpec");
            } else {
                EGLConfig[] configs = new EGLConfig[configCount];
                // The second call fills an array sized from the count returned by the first call.
                if (!egl.eglChooseConfig(display, this.configAttribs, configs, configCount, num)) {
                    throw new IllegalArgumentException("eglChooseConfig#2 failed");
                } else {
                    EGLConfig[] candidates = configs;
                    int ncfg = configs.length;

                    for (int index = 0; index < ncfg; ++index) {
                        EGLConfig c = candidates[index];
                        int d = this.getAttribute(egl, display, c, EGL10.EGL_DEPTH_SIZE, 0);
                        int s = this.getAttribute(egl, display, c, EGL10.EGL_STENCIL_SIZE, 0);
                        // Depth and stencil only need to reach the minimums, so a config with
                        // 24-bit depth passes when 16 is required.
                        if (d >= this.depthSize && s >= this.stencilSize) {
                            int r = this.getAttribute(egl, display, c, EGL10.EGL_RED_SIZE, 0);
                            int g = this.getAttribute(egl, display, c, EGL10.EGL_GREEN_SIZE, 0);
                            int b = this.getAttribute(egl, display, c, EGL10.EGL_BLUE_SIZE, 0);
                            int a = this.getAttribute(egl, display, c, EGL10.EGL_ALPHA_SIZE, 0);
                            // Colour and alpha sizes must match exactly, so a config with 8-bit
                            // alpha is skipped because alphaSize is 0.
                            if (r == this.redSize && g == this.greenSize && b == this.blueSize && a == this.alphaSize) {
                                return c;
                            }
                        }
                    }

                    // Null is returned when EGL reported matches but none passed these filters, so
                    // callers must handle a null config.
                    return null;
                }
            }
        }
    }
}
