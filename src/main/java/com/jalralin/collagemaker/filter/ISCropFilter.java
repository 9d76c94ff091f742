/*
 * Holds how one photo is turned and cut, and applies that to a bitmap. setMatrix and setCropRect
 * copy the caller's values into objects the filter owns. applyCrop first turns the bitmap with
 * matrix, then cuts cropRect out of the turned result. clone and the parcel methods carry the same
 * four fields, and the parcel constructor must read them in exactly the order writeToParcel writes
 * them.
 */
package com.jalralin.collagemaker.filter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.BitmapUtils;

/**
 * How the photo is turned and cut before it is shown: matrix turns the decoded picture upright,
 * cropRect is the kept part as fractions of the turned picture, and ratio is the kept part's
 * width over its height.
 */
public class ISCropFilter implements Parcelable, Cloneable {
    /**
     * Identity until setMatrix is called; applyCrop skips the turn while it stays identity.
     */
    private Matrix matrix = new Matrix();
    /**
     * The whole picture, so isCropped stays false until setCropRect narrows it.
     */
    private RectF cropRect = new RectF(0, 0, 1, 1);
    private float ratio = 1.0F;
    /**
     * Set only by setMatrix or read back from a parcel; setCropRect and setRatio leave it false.
     */
    private boolean initialized;

    public ISCropFilter() {
    }

    protected ISCropFilter(Parcel in) {
        float[] values = new float[9];
        in.readFloatArray(values);
        matrix.setValues(values);
        // Read as left, top, right, bottom after the nine matrix values, matching the order
        // writeToParcel writes them.
        cropRect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        ratio = in.readFloat();
        initialized = in.readInt() == 1;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        // Copies the values in, so later changes to the caller's Matrix do not reach this filter.
        this.matrix.set(matrix);
        initialized = true;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * The kept part, as fractions of the turned picture.
     */
    public void setCropRect(RectF cropRect) {
        this.cropRect.set(cropRect);
    }

    public float getWidthRatio() {
        return cropRect.width();
    }

    public float getHeightRatio() {
        return cropRect.height();
    }

    public boolean isCropped() {
        // True when any edge lies inside the unit square: the default (0, 0, 1, 1) gives false,
        // while (0.25, 0, 0.75, 1) gives true.
        return cropRect.left > 0 || cropRect.top > 0 || cropRect.right < 1 || cropRect.bottom < 1;
    }

    /**
     * Returns the turned and cut picture; the source is recycled when a new one was made.
     */
    public Bitmap applyCrop(Bitmap bitmap) {
        if (!BitmapUtils.isValid(bitmap)) {
            return bitmap;
        }
        Bitmap result = bitmap;
        // An identity matrix means no turn was set, so the bitmap is used as it is and no copy is
        // made.
        if (!matrix.isIdentity()) {
            // createBitmap moves the turned picture back to the origin, so only the turn counts.
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        if (isCropped()) {
            int left = Math.round(cropRect.left * result.getWidth());
            int top = Math.round(cropRect.top * result.getHeight());
            // At least one pixel each way, since createBitmap rejects a zero width or height.
            int width = Math.max(1, Math.round(cropRect.width() * result.getWidth()));
            int height = Math.max(1, Math.round(cropRect.height() * result.getHeight()));
            // Left and width are rounded separately and can overshoot the edge, so both sizes are
            // clamped: a picture 3 pixels wide cut from 0.5 to 1.0 gives left 2 and width 2, which
            // is clamped to 1.
            Bitmap cropped = Bitmap.createBitmap(result, left, top,
                    Math.min(width, result.getWidth() - left), Math.min(height, result.getHeight() - top));
            // Frees the turned intermediate only when it is neither the caller's bitmap nor the
            // bitmap being returned, since createBitmap can hand back its source when the cut
            // covers all of it.
            if (result != bitmap && result != cropped) {
                result.recycle();
            }
            result = cropped;
        }
        // The caller's bitmap is recycled only when a different bitmap is returned; with no turn
        // and no cut it comes back untouched.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone would leave matrix and cropRect shared, so both are replaced with copies;
        // ratio and initialized are copied as plain values.
        ISCropFilter copy = (ISCropFilter) super.clone();
        copy.matrix = new Matrix(matrix);
        copy.cropRect = new RectF(cropRect);
        return copy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        float[] values = new float[9];
        matrix.getValues(values);
        dest.writeFloatArray(values);
        dest.writeFloat(cropRect.left);
        dest.writeFloat(cropRect.top);
        dest.writeFloat(cropRect.right);
        dest.writeFloat(cropRect.bottom);
        dest.writeFloat(ratio);
        dest.writeInt(initialized ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISCropFilter> CREATOR = new Creator<ISCropFilter>() {
        @Override
        public ISCropFilter createFromParcel(Parcel in) {
            return new ISCropFilter(in);
        }

        @Override
        public ISCropFilter[] newArray(int size) {
            return new ISCropFilter[size];
        }
    };
}
