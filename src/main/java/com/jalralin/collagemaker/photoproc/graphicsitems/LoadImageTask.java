/*
 * Decodes the bitmap for the first Uri passed to the task in doInBackground and hands the result,
 * which may be null, to the listener in onPostExecute. A positive sampleSize decodes with that
 * downsampling factor. Otherwise the image is decoded scaled to containerWidth and
 * containerHeight, which start at -1.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import unnamed.BitmapUtils;
import unnamed.Logger2;

/**
 * Load bitmap asynchronous
 */
public class LoadImageTask extends AsyncLoadTask {
    private Context context;
    private int sampleSize;
    private int containerWidth;
    private int containerHeight;
    private static final String TAG = "LoadImageTask";
    private OnBitmapLoadedListener listener;

    public LoadImageTask(Context context, int sampleSize, OnBitmapLoadedListener listener) {
        this.listener = listener;
        this.context = context;
        this.sampleSize = sampleSize;
        containerHeight = containerWidth = -1;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Bitmap bitmap = null;
        // params must be a Uri array or the cast throws ClassCastException; a null first uri
        // yields a null bitmap.
        Uri[] uris = (Uri[]) params;
        if (uris[0] != null) {
            if (sampleSize > 0) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = false;
                    Bitmap b = BitmapUtils.decodeUri(context, uris[0], options, 2);
                    if (null != b) {
                        bitmap = b;
                    }
                } catch (OutOfMemoryError e) {
                    Logger2.log(TAG, "OOM");
                    e.printStackTrace();
                }
            } else {
                Logger2.log(TAG, "containerWidth = " + containerWidth + ", containerHeight = " + containerHeight);
                Bitmap b = BitmapUtils.decodeUriScaled(context, containerWidth, containerHeight, uris[0]);
                bitmap = b;
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap resultBitmap = (Bitmap) result;
        // With no listener, the decoded bitmap is dropped.
        if (listener != null) {
            listener.onBitmapLoaded(resultBitmap);
        }
    }

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
