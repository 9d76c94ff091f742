/*
 * Holds one Android Bitmap and up to two native copies of its pixels, the original and the
 * filtered version. Each copy is a long handle, with -1 meaning none. getBitmap and
 * getFilteredBitmap write the matching copy back into the same Bitmap object. syncedData records
 * which handle the bitmap's pixels currently match, so a copy happens only when the requested
 * state differs. setBitmap must run before setFilteredBitmap, which checks the filtered size
 * against the size setBitmap recorded. Every native allocation and copy is guarded by the
 * class-wide lock, so it is shared by all instances.
 */
package com.jalralin.collagemaker.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.jalralin.collagemaker.BitmapException;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.Logger2;
import unnamed.StringUtils;

public class NativeBitmap {

    private Bitmap bitmap;

    private boolean nativeEnabled = true;
    private long originalData = -1;
    private long filteredData = -1;
    /**
     * Handle whose pixels the bitmap currently holds; compared with originalData or filteredData
     * to decide whether a copy is needed.
     */
    private long syncedData = -1;

    /**
     * Size of the ARGB_8888 bitmap given to setBitmap; setFilteredBitmap requires an exact match.
     */
    private Point physicalSize;

    private Point filteredSize;

    /**
     * Frees both native copies under the class lock; the bitmap itself is left alone.
     */
    private void releaseNativeData() {
        synchronized (NativeBitmap.class) {
            if (originalData != -1) {
                GPUImageNativeLibrary.releaseBitmapData(originalData);
                originalData = -1;
            }
            if (filteredData != -1) {
                GPUImageNativeLibrary.releaseBitmapData(filteredData);
                filteredData = -1;
            }
        }
    }

    public Bitmap getFilteredBitmap() {
        //mark filtered data
        if (nativeEnabled
                && filteredData != -1
                && syncedData != filteredData) {

            synchronized (NativeBitmap.class) {
                if (filteredData != -1
                        && syncedData != filteredData) {

                    // When the bitmap is invalid, syncedData stays unchanged, so a later call
                    // tries the copy again.
                    if (BitmapUtils.isValid(bitmap)) {
                        try {
                            GPUImageNativeLibrary.replaceBitmapData(bitmap, filteredData, bitmap.getByteCount());
                        } catch (Throwable throwable) {
                            AppUtils.logException(new BitmapException(2, throwable.getMessage()));
                        }
                        syncedData = filteredData;
                    }
                }
            }
        }

        // An invalid bitmap is only logged; it is still returned to the caller.
        if (!BitmapUtils.isValid(bitmap)) {
            AppUtils.logException(new BitmapException(0, "getFilteredBitmap invalid"));
        }

        return bitmap;
    }

    public int getWidth(){
        return bitmap.getWidth();
    }

    public int getHeight(){
        return bitmap.getHeight();
    }

    public boolean hasNativeData() {
        return originalData != -1;
    }

    public void setBitmap(Bitmap bitmap) {

        // The previous bitmap is recycled unless the caller passes the same object back.
        if (this.bitmap != bitmap) {
            BitmapUtils.recycle(this.bitmap);
        }

        if (nativeEnabled) {
            //force format
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap temp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(temp);
                Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                c.drawBitmap(bitmap, 0, 0, p);
                bitmap.recycle();
                bitmap = temp;
            }

            //define the size
            physicalSize = new Point(bitmap.getWidth(), bitmap.getHeight());

            synchronized (NativeBitmap.class) {
                //release old data if necessary
                if (originalData != -1) {
                    try {
                        GPUImageNativeLibrary.releaseBitmapData(originalData);
                    } catch (Throwable throwable) {
                        AppUtils.logException(new BitmapException(3, throwable.getMessage()));
                    }
                }
                // The old filtered copy is dropped so a later getFilteredBitmap cannot put the
                // previous image's filter result onto the new pixels.
                if (filteredData != -1) {
                    try {
                        GPUImageNativeLibrary.releaseBitmapData(filteredData);
                    } catch (Throwable throwable) {
                        AppUtils.logException(new BitmapException(3, throwable.getMessage()));
                    }
                    filteredData = -1;
                }
                originalData = GPUImageNativeLibrary.copyBitmapData(bitmap, bitmap.getByteCount());
                // The bitmap now holds exactly the original pixels, so no write-back is needed
                // until filtered data is shown.
                syncedData = originalData;
            }
        }

        this.bitmap = bitmap;

    }

    public Bitmap getBitmap() {

        // Restores the original pixels when the bitmap currently shows the filtered copy; this
        // uses the same double check as getFilteredBitmap.
        if (nativeEnabled
                && originalData != -1
                && syncedData != originalData) {

            synchronized (NativeBitmap.class) {
                if (originalData != -1
                        && syncedData != originalData) {

                    if (BitmapUtils.isValid(bitmap)) {
                        try {

                            GPUImageNativeLibrary.replaceBitmapData(bitmap, originalData, bitmap.getByteCount());
                        } catch (Throwable throwable) {
                            AppUtils.logException(new BitmapException(1, throwable.getMessage()));
                        }

                        syncedData = originalData;
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Releases the native data and recycles the bitmap.
     */
    public void recycle() {
        Logger2.debug("NativeBitmap", StringUtils.newBuilder("recycle : ").append(bitmap).toString());
        releaseNativeData();

        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    public void setFilteredBitmap(Bitmap bitmap) {
        // Invalid input is ignored silently, and the current bitmap is kept.
        if (!BitmapUtils.isValid(bitmap))
            return;

        if (this.bitmap != bitmap) {
            BitmapUtils.recycle(this.bitmap);
        }

        this.bitmap = bitmap;

        if (nativeEnabled) {
            //define the size
            filteredSize = new Point(bitmap.getWidth(), bitmap.getHeight());

            //define the filtered data
            if (physicalSize == null || physicalSize.x != filteredSize.x || physicalSize.y != filteredSize.y) {
                // Also thrown when setBitmap never ran (physicalSize is null). For example, after
                // setBitmap with 800x600, a 400x300 filtered bitmap throws here, but this.bitmap
                // has already been replaced.
                throw new IllegalStateException("mFilteredSize is not right");
            }

            synchronized (NativeBitmap.class) {
                if (filteredData != -1) {
                    GPUImageNativeLibrary.releaseBitmapData(filteredData);
                }
                filteredData = GPUImageNativeLibrary.copyBitmapData(bitmap, bitmap.getByteCount());
                syncedData = filteredData;
            }

        }

    }
}
