package com.torsavia.videocore.save;

public enum AspectMode {
    PRESERVE_ASPECT_FIT(),
    PRESERVE_ASPECT_CROP(),
    CUSTOM();

    /**
     * Computes the scale that fits the video into the output size,
     * taking the video rotation into account.
     *
     * @param videoRotationDeg  The rotation of the video in degrees
     * @param videoWidth        The width of the video
     * @param videoHeight       The height of the video
     * @param outWidth          The width of the output
     * @param outHeight         The height of the output
     *
     * @return  A float [] containing the scale value for the Width and Height.
     */
    public static float[] computeScale(int videoRotationDeg, int videoWidth, int videoHeight, int outWidth, int outHeight) {
        float[] scale = new float[]{1, 1};

        //pre-rotate
        if (videoRotationDeg == 90 || videoRotationDeg == 270) {
            int x = videoWidth;
            videoWidth = videoHeight;
            videoHeight = x;
        }

        float videoAspectRatio = ((float) videoWidth) / ((float) videoHeight);

        //scale to either fill width or height
        if ((outWidth / videoAspectRatio) < (outHeight)) {
            scale[1] = (outWidth / videoAspectRatio) / (float) outHeight;
        } else {
            scale[0] = (float) outHeight * videoAspectRatio / (float) outWidth;
        }
        return scale;
    }
}
