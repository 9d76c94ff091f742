/*
 * Static bitmap helpers that mostly turn failures into null instead of exceptions. They cover
 * decoding from content Uris, resources and files, choosing a sample size, reading EXIF
 * orientation, rotating and creating bitmaps. Where a bitmap is allocated, an OutOfMemoryError is
 * caught and a garbage collection is requested, and the retrying decode doubles the sample size
 * after each such failure. decodeUriScaled chains these steps: it reads the bounds, picks a sample
 * size, then decodes.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Bitmap decoding with sample sizes, sizes and EXIF rotation, and safe creation and recycling.
 */
public class BitmapUtils {

    public static boolean isValid(Bitmap bitmap) {
        // A recycled bitmap counts as invalid because its pixels can no longer be drawn.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void recycle(Bitmap bitmap) {
        if (isValid(bitmap)) {
            bitmap.recycle();
        }
    }

    /**
     * The largest power of two that keeps both decoded sides at or above the requested ones. For
     * example, 4000x3000 for 1000x1000 gives 2 (2000x1500), and 1 when either size is unknown.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int width, int height) {
        int inSampleSize = 1;
        // Unknown or zero sizes, such as the -1 bounds of a failed decode, fall back to full size.
        if (reqWidth <= 0 || reqHeight <= 0 || width <= 0 || height <= 0) {
            return inSampleSize;
        }
        // Doubling stops as soon as either side would drop below its request. Example: 4000x3000
        // for 1080x1920 stays at 1, since a factor of 2 would leave a height of 1500, below 1920.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * A new bitmap, or null for an empty size or when memory runs out.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            // Asks for a collection so that a later allocation may find room; this call still
            // returns null.
            System.gc();
            return null;
        }
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        if (context == null || uri == null) {
            return null;
        }
        // The stream is closed either way, and a Uri that can't be opened throws and ends in null.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Up to attempts decodes: each one that runs out of memory doubles options.inSampleSize for
     * the next. Null when all fail.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, BitmapFactory.Options options, int attempts) {
        // The caller's options object is changed in place. Example: with attempts 2 and
        // inSampleSize 0, the first try uses the options as given and, after running out of
        // memory, the second uses a sample size of 2.
        for (int i = 0; i < attempts; i++) {
            try {
                // A decode that returns null without running out of memory ends the loop at once;
                // only out-of-memory errors cause a retry.
                return decodeBitmap(context, uri, options);
            } catch (OutOfMemoryError e) {
                System.gc();
                options.inSampleSize = Math.max(1, options.inSampleSize) * 2;
            }
        }
        // Reached when attempts is 0 or less, or when every attempt ran out of memory.
        return null;
    }

    /**
     * Alias of decodeBitmap, with the same null and error handling.
     */
    public static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) {
        return decodeBitmap(context, uri, options);
    }

    public static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options, int attempts) {
        return decodeBitmap(context, uri, options, attempts);
    }

    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) {
        return decodeBitmap(context, uri, options);
    }

    public static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options, int attempts) {
        return decodeBitmap(context, uri, options, attempts);
    }

    /**
     * Decoded at the sample size that still covers width x height.
     */
    public static Bitmap decodeUriScaled(Context context, int width, int height, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight; if it fails they are -1 and the sample
        // size falls back to 1.
        options.inJustDecodeBounds = true;
        decodeBitmap(context, uri, options);
        options.inSampleSize = calculateInSampleSize(width, height, options.outWidth, options.outHeight);
        // Must be reset, or the second pass would again return only bounds and no bitmap.
        options.inJustDecodeBounds = false;
        return decodeBitmap(context, uri, options, 2);
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        try {
            // Gives null for a resource that isn't a decodable image as well as when memory runs
            // out.
            return BitmapFactory.decodeResource(resources, id);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public static Bitmap loadResource(Resources resources, int id) {
        return decodeResource(resources, id);
    }

    /**
     * The image file's size as shown, sides swapped for a 90 or 270 degree EXIF rotation. Sides
     * are -1 when the file does not decode.
     */
    public static Size2 decodeSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads bounds only, so no pixels are allocated; the EXIF tag is read from the same path
        // separately.
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 file tagged 90 degrees gives 3000x4000.
        if (getExifDegree(path) % 180 != 0) {
            return new Size2(options.outHeight, options.outWidth);
        }
        return new Size2(options.outWidth, options.outHeight);
    }

    /**
     * Width over height, or 1 when the size is unknown.
     */
    public static float getRatio(Size2 size) {
        if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
            return 1f;
        }
        return size.getRatio();
    }

    /**
     * The clockwise rotation the EXIF orientation asks for: 0, 90, 180 or 270.
     */
    public static int getExifDegree(String path) {
        try {
            // A missing tag counts as normal, and mirrored or transposed orientations fall to the
            // default, so they report 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A file that can't be read counts as unrotated.
            return 0;
        }
    }

    /**
     * A rotated copy, or null when it can't be made.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (!isValid(bitmap)) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // With filter true, pixels are smoothed at angles other than quarter turns, and the
            // result takes the rotated bounds. When the rotation changes nothing, createBitmap may
            // return the source itself, so a caller recycling the source should compare the two
            // first.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap != null && drawable != null) {
            // The bounds cover the whole bitmap, so the drawable is stretched to width x height;
            // with a null drawable the new bitmap is returned blank.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }
}
