package com.torsavia.videocore.save;

/**
 * The placement of the video in the output frame for AspectMode.CUSTOM: a zoom over the fitted
 * size, a rotation in degrees and a shift in output units (-1 to 1 spans the frame).
 */
public class FillModeCustomItem {
    private final float scale;
    private final float rotate;
    private final float translateX;
    private final float translateY;

    public FillModeCustomItem(float scale, float rotate, float translateX, float translateY) {
        this.scale = scale;
        this.rotate = rotate;
        this.translateX = translateX;
        this.translateY = translateY;
    }

    public float getScale() {
        return scale;
    }

    public float getRotate() {
        return rotate;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }
}
