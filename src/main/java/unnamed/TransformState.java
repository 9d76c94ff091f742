/*
 * Keeps one global view transform in static fields: pan in normalized device units, scale,
 * rotation in degrees and axis flips, which buildMatrix and buildInverseMatrix turn into new 4x4
 * OpenGL matrices. The view size must be set before translateBy has any effect.
 */
package unnamed;

import android.opengl.Matrix;
import android.view.View;

public class TransformState {
    private static float viewWidth, viewHeight;
    private static boolean flipX, flipY;
    private static float translateX, translateY, scale = 1.0f, rotation;
    private static float[] matrix = new float[16];
    private static float[] matrixCopy = new float[16];

    static {
        Matrix.setIdentityM(matrix, 0);
        System.arraycopy(matrix, 0, matrixCopy, 0, 16);
    }

    public static void updateViewSize(View view) {
        viewWidth = view.getWidth();
        viewHeight = view.getHeight();
    }

    public static void setSurfaceSize(float width, float height) {
        viewWidth = width;
        viewHeight = height;
    }

    public static float getScale() {
        return scale;
    }

    public static boolean isIdentity() {
        return scale == 1.0f
                && translateX == 0
                && translateY == 0
                && !flipX
                && !flipY
                && rotation == 0;
    }

    public static void reset() {
        scale = 1.0f;
        rotation = 0;
        translateX = translateY = 0;
        // Clearing the size disables translateBy until the size is set again.
        viewWidth = viewHeight = 0;
        flipX = flipY = false;
        Matrix.setIdentityM(matrix, 0);
        System.arraycopy(matrix, 0, matrixCopy, 0, 16);
    }

    public static void resetTranslation() {
        // Also resets scale, but keeps rotation and flips.
        scale = 1.0f;
        translateX = translateY = 0;
    }

    public static void translateBy(float dx, float dy) {
        // Pixel deltas become normalized units in which the view spans 2, with y negated; for
        // example, width 1080 and dx 270 add 0.5 to translateX.
        if (viewWidth > 0 && viewHeight > 0) {
            translateX += dx / viewWidth * 2f;
            translateY += dy / viewHeight * (-2f);
        }
    }

    public static void setScale(float s) {
        scale = s;
    }

    public static void zoomBy(float ds) {
        scale *= ds;
    }

    public static void setRotation(float r) {
        rotation = r;
    }

    public static void setFlip(boolean x, boolean y) {
        flipX = x;
        flipY = y;
    }

    public static float[] buildMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Translate, then rotate about z, then scale, so vertices are scaled first; negating
        // translateY undoes the sign flip from translateBy, and a negative scale factor mirrors an
        // axis.
        Matrix.translateM(m, 0, translateX, -translateY, 0);
        Matrix.rotateM(m, 0, rotation, 0, 0, 1);
        Matrix.scaleM(m, 0, scale * (flipX ? -1 : 1), scale * (flipY ? -1 : 1), 1);
        return m;
    }

    public static float[] buildInverseMatrix() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Built in the same order with translateY not negated and rotation reversed; the scale and
        // flip factors match buildMatrix.
        Matrix.translateM(m, 0, translateX, translateY, 0);
        Matrix.rotateM(m, 0, -rotation, 0, 0, 1);
        Matrix.scaleM(m, 0, scale * (flipX ? -1 : 1), scale * (flipY ? -1 : 1), 1);
        return m;
    }

}
