/*
 * asInt derives degrees from declaration order: ROTATION_180 is ordinal 2, which gives 180.
 */
package jp.co.cyberagent.android.gpuimage;

/**
 * Clockwise turn of the image, in steps of 90 degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }
}
