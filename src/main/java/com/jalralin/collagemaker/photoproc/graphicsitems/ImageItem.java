/*
 * Image layer that decodes a file from its path at a reduced sample size and stretches the result
 * over a whole canvas or bitmap. loadImage must run before loadFilteredBitmap, since both decode
 * from the stored path. Each call replaces the held bitmap, and drawing does nothing until a valid
 * one is held.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import unnamed.BitmapUtils;
import unnamed.FileUtils;

public class ImageItem extends ImageItem2 {
    private String imagePath;
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public void loadImage(String imagePath) {
        this.imagePath = imagePath;
        // Decodes at the item's current width and height, so those should be set before this call.
        bitmap = decodeBitmap(FileUtils.getUriFromPath(imagePath), width, height);
    }

    protected Bitmap decodeBitmap(Uri imageUri, int reqWidth, int reqHeight) {
        if (imageUri == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size. The sample size is then chosen from it against
        // the requested size, and a second pass decodes the scaled pixels.
        opts.inJustDecodeBounds = true;
        BitmapUtils.decode(context, imageUri, opts);
        opts.inSampleSize = BitmapUtils.calculateInSampleSize(reqWidth, reqHeight, opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        return BitmapUtils.decode(context, imageUri, opts, 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if (BitmapUtils.isValid(bitmap)) {
            // The source is the whole bitmap and the destination the whole canvas, so the image is
            // stretched to fill it without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }
    }

    @Override
    public int loadFilteredBitmap(int requiredWidth, int requiredHeight) {
        bitmap = decodeBitmap(FileUtils.getUriFromPath(imagePath), requiredWidth, requiredHeight);
        // Returns 0 when a valid bitmap was decoded and 261 otherwise.
        return BitmapUtils.isValid(bitmap) ? 0 : 261;
    }

    @Override
    public void drawInto(Bitmap bitmap) {
        if (BitmapUtils.isValid(this.bitmap)) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
        }
    }
}
