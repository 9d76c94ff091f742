/*
 * Loads one collage image from a Uri, crops and optionally GPU-filters it, fits it into the item's
 * width and height with a matrix, and draws it on screen or into an export bitmap.
 * initFromImageUri runs initImage, which reads the orientation and original size, decodes at a
 * sample size (or takes a copy from BitmapCache), applies the crop through doFilter, puts the
 * result in bitmapHolder, then sets imageWidth, imageHeight, boundPoints, baseScale and the fit
 * matrix. applyFilter and reloadImageForSize later replace the bitmap and pre-scale the matrix so
 * the on-screen size stays the same. For export, loadFilteredBitmap decodes at output size into
 * filteredBitmap, and drawInto draws and recycles it, so the two calls run as a pair. draw,
 * setSourceBitmap, loadFilteredBitmap and releaseResources lock on ImageItem2.class while touching
 * bitmapHolder.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;

import androidx.core.app.c;

import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.filter.NativeBitmap;

import java.security.InvalidParameterException;

import unnamed.BitmapCache;
import unnamed.BitmapUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.TimeTracker;
import unnamed.Trace;

/**
 * Image item whose matrix maps bitmap pixels (imageWidth by imageHeight) into the item's width by
 * height area; mappedPoints and boundPoints hold the image corners and centre before and after
 * that mapping.
 */
public class ImageItem2 extends BaseItem {

    /**
     * When true, draw takes the holder's getBitmap instead of getFilteredBitmap.
     */
    protected boolean drawFiltered;
    /**
     * Output-size bitmap made by loadFilteredBitmap and used once by drawInto, which recycles it;
     * it is separate from the bitmaps in bitmapHolder.
     */
    protected Bitmap filteredBitmap;
    /**
     * Size of the bitmap now shown, after cropping; the fit matrix, boundPoints and baseScale are
     * all worked out in these units.
     */
    protected int imageHeight;
    protected int imageWidth;
    protected Uri imageUri;
    /**
     * Orientation found by initImage: -1 when the media store query does not return exactly one
     * row, 0 when reading it throws.
     */
    protected int exifDegree = 0;
    /**
     * Long side over short side of the loaded bitmap, for example 1200x800 gives 1.5; it stays 1.0
     * while either side is zero.
     */
    protected float fullModeScale = 1.0f;
    /**
     * Full image size from a bounds-only decode, before any sampling or cropping.
     */
    protected int orgImageWidth = 0;
    protected int orgImageHeight = 0;
    /**
     * Chooses the placement step at the end of computeFitMatrix; initImage switches it to 1 when
     * isAspectMismatched is true.
     */
    protected int positionMode = 7;
    /**
     * Holds a source bitmap (setBitmap) and a displayed bitmap (setFilteredBitmap); the lock on
     * ImageItem2.class is shared by every instance.
     */
    protected NativeBitmap bitmapHolder;

    protected Matrix transformMatrix;
    protected ISCropFilter cropFilter;
    protected ISGPUFilter gpuFilter;
    /**
     * Sample factor of the last decode; it is 0 until the first decode, and a cached bitmap is
     * assumed to have been decoded at this factor.
     */
    protected int sampleSize = 0;
    

    /**
     * Gives every item its own filters, matrix and holder, so the getters return non-null objects
     * unless setCropFilter replaces the crop filter.
     */
    public ImageItem2() {
        cropFilter = new ISCropFilter();
        gpuFilter = new ISGPUFilter();
        transformMatrix = new Matrix();
        bitmapHolder = new NativeBitmap();
    }

    public int getOrgImageHeight() {
        return orgImageHeight;
    }

    public int getOrgImageWidth() {
        return orgImageWidth;
    }

    public int getPositionMode() {
        return positionMode;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getImageWidth() {
        return imageWidth;
    }
	
    /**
     * Initializes from imageUri at the item's current size and sets initState to 0 on success; any
     * Exception is logged and turned into false, but Errors are not caught here.
     */
    public boolean initFromImageUri() {

        boolean result = true;
        try {
            result = initForView(imageUri);
            if (result) {
                initState = 0;
            }
        } catch (Exception e) {
            Logger.error("ImageItem", "InitException", e);
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True when the rounded rotation is within a quarter turn past 90 or 270 degrees; Java's %
     * keeps the sign, so negative angles need their own ranges. Example: 450.2 rounds to 450, then
     * 450 % 360 = 90, so true; -100 falls in no range, so false. A square item is never treated as
     * sideways.
     */
    protected boolean isRotatedSideways() {

        if (width == height) {
            return false;
        }

        // Rounding first lets an angle such as 89.6 count as 90.
        int r = (int) Math.round(rotation) % 360;

        if ((r >= 90 && r < 180) || (r >= 270 && r < 360) || (r >= -90 && r < 0)
                || (r >= -270 && r < -180)) {
            return true;
        }

        return false;
    }

    /**
     * Compares the holder's orientation with the stored imageWidth and imageHeight; initImage
     * calls this before it updates those fields, so the new bitmap is compared with the previous
     * size. Example: stored 800x600 and holder 600x800 gives true. Modes 7 and 2, and a zero
     * stored size, always give false.
     */
    protected boolean isAspectMismatched() {
        if (bitmapHolder == null || imageWidth == 0 || imageHeight == 0) {
            return false;
        }

        if (positionMode == 7 || positionMode == 2) {
            return false;
        }

        if (imageWidth > imageHeight && bitmapHolder.getWidth() < bitmapHolder.getHeight()) {
            return true;
        }

        if (imageWidth < imageHeight && bitmapHolder.getWidth() > bitmapHolder.getHeight()) {
            return true;
        }

        return false;
    }

    /**
     * Runs the GPU filter again on the holder's source bitmap; when the holder has no native data
     * it does a full reloadImage instead and returns that result. It returns true whenever
     * gpuFilter is null.
     */
    public boolean applyFilter() {
        if (gpuFilter != null) {
            Logger.debug("ImageItem", "Do filter start" + bitmapHolder);

            if (!bitmapHolder.hasNativeData()) {
                return reloadImage();
            }
            Bitmap filteredBitmap = gpuFilter.applyFilter(bitmapHolder.getBitmap(), true);

            bitmapHolder.setFilteredBitmap(filteredBitmap);

            // Keeps the on-screen size when the bitmap size changes. Example: imageWidth 1000 and
            // a filtered width of 500 give preScale(2, 2).
            float scale = 1.0f;
            if (imageWidth != filteredBitmap.getWidth()) {
                scale = (float) imageWidth / filteredBitmap.getWidth();
                matrix.preScale(scale, scale);
            }
            imageWidth = filteredBitmap.getWidth();
            imageHeight = filteredBitmap.getHeight();

            // Corners in the order top-left, top-right, bottom-right, bottom-left, then the
            // centre, in image coordinates. The matrix maps them into mappedPoints.
            boundPoints[0] = 0;
            boundPoints[1] = 0;
            boundPoints[2] = imageWidth;
            boundPoints[3] = 0;
            boundPoints[4] = imageWidth;
            boundPoints[5] = imageHeight;
            boundPoints[6] = 0;
            boundPoints[7] = imageHeight;
            boundPoints[8] = imageWidth / 2f;
            boundPoints[9] = imageHeight / 2f;


            // Smaller of the two item-to-image ratios. Example: item 600x400 and image 1200x1200
            // give min(0.5, 0.333) = 0.333.
            baseScale =
                    Math.min(1.0d * width / imageWidth * 1.0d, 1.0f * height / imageHeight
                            * 1.0d);

            // Refreshes mappedPoints from the new corners through the rescaled matrix.
            matrix.mapPoints(mappedPoints, boundPoints);

            Logger.debug("ImageItem", "Do filter end" + bitmapHolder);
        }

        return true;
    }

    /**
     * Reloads the item's own Uri at the item's current size.
     */
    public boolean reloadImage() {
        return reloadImageForView(imageUri);
    }

    /**
     * Rebuilds the matrix for the current item size, using imageWidth and imageHeight as the
     * content size.
     */
    public void applyFitMatrix() {
        computeFitMatrix(width, height, imageWidth, imageHeight);
    }

    /**
     * mappedPoints must be remapped after every matrix rebuild to stay in step with it.
     */
    public void refreshMatrix() {
        applyFitMatrix();
        matrix.mapPoints(mappedPoints, boundPoints);
    }
    
    public void setCropFilter(ISCropFilter filter) {
        cropFilter = filter;
    }

    protected boolean reloadImageForView(Uri uri) {
        return reloadImageForSize(uri, width, height);
    }

    public void setPositionMode(int mode) {
        this.positionMode = mode;
    }

    /**
     * Divides c.a taken on the first two mapped points by c.a taken on the same two unmapped
     * points.
     */
    @Override
    public float getScaleRatio() {
        float ratio =
                c.a(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3])
                        / c.a(boundPoints[0], boundPoints[1],
                                boundPoints[2], boundPoints[3]);
        return ratio;
    }

    /**
     * Maps the whole image rectangle through the matrix and returns its axis-aligned bounding box,
     * which is larger than the image itself when the matrix rotates it.
     */
    @Override
    public RectF getMappedRect() {
        RectF rect = new RectF(0, 0, imageWidth, imageHeight);
        RectF outRect = new RectF();
        matrix.mapRect(outRect, rect);
        return outRect;
    }
    
    /**
     * Adds the image fields to the bundle the base class filled. The filters are stored as clones;
     * if cloning throws, the crop filter may be left out, but fullModeScale is still written.
     */
    @Override
    public void saveToBundle() {
        super.saveToBundle();

        // With a null Uri the bundle has no OrgFileUri key.
        if (imageUri != null) {
            bundle.putString("OrgFileUri", imageUri.toString());
        }
        bundle.putInt("Width", imageWidth);
        bundle.putInt("Height", imageHeight);
        bundle.putInt("PositionMode", positionMode);
        bundle.putInt("OrgImageWidth", orgImageWidth);
        bundle.putInt("OrgImageHeight", orgImageHeight);
        try {
            bundle.putParcelable("gpuFilter", (Parcelable) gpuFilter.clone());
            bundle.putParcelable("cropFilter", (Parcelable) cropFilter.clone());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        bundle.putFloat("fullModeScale", fullModeScale);
    }

    /**
     * Returns the holder's displayed bitmap, which is the cropped bitmap after initImage or the
     * filtered one after applyFilter.
     */
    public Bitmap getBitmap() {
        return bitmapHolder.getFilteredBitmap();
    }

    public ISCropFilter getCropFilter() {
        return cropFilter;
    }

    public ISGPUFilter getGpuFilter() {
        return gpuFilter;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    /**
     * Original width along the displayed horizontal axis, times the crop ratio for the current
     * rotation, never below width. Example: 4000x3000 original, exifDegree 90, rotation 0,
     * width ratio 0.5 gives 3000 * 0.5 = 1500.
     */
    public int getBoundSize() {
        int boundWidth = exifDegree % 180 == 0 ? orgImageWidth : orgImageHeight;

        boundWidth =
                (int) (boundWidth * (rotation % 180 == 0 ? cropFilter.getWidthRatio() : cropFilter.getHeightRatio()));

        return (int) Math.max(boundWidth, width);
    }

    /**
     * Draws the holder's bitmap through the matrix; when that bitmap is not valid it draws
     * nothing. Holding the class lock keeps setSourceBitmap, loadFilteredBitmap and
     * releaseResources from changing the holder partway through a draw.
     */
    @Override
    public void draw(Canvas canvas) {
        synchronized (ImageItem2.class) {
            Bitmap bitmapToDraw = null;

            if (drawFiltered) {
                bitmapToDraw = bitmapHolder.getBitmap();
            } else {
                bitmapToDraw = bitmapHolder.getFilteredBitmap();
            }

            if (!BitmapUtils.isValid(bitmapToDraw)) {
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.drawColor(Color.TRANSPARENT);
            try {
                // Drawing failures, such as a recycled bitmap, are only printed, so that frame
                // shows no image.
                canvas.drawBitmap(bitmapToDraw, matrix, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes uri to fit within width and height, crops it through doFilter, puts it in the holder
     * and pre-scales the matrix so its on-screen size is unchanged. Returns false on bad bounds,
     * on a failed decode or on an OutOfMemoryError.
     */
    protected boolean reloadImageForSize(Uri uri, int width, int height) {
        boolean result = false;


        Bitmap bmp = null;

        try {
            Trace.log("ImageItem/ReloadImage");

            Logger.debug("ImageItem", "reloadImage");
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // The bound is a square on the longer item side; for example a 600x400 item asks for
            // 600x600.
            int maxDim = Math.max(width, height);

            // The cache key is the Uri path. The item works on a mutable copy, and an immutable
            // copy goes back into the cache, so cropping never changes the cached bitmap.
            Bitmap cachedBmp = BitmapCache.getInstance().get(uri.getPath());

            if (BitmapUtils.isValid(cachedBmp)) {
                bmp = cachedBmp.copy(cachedBmp.getConfig(), true);
                opt.inSampleSize = sampleSize;
                Logger.info("ImageItem", "reloadImage : Load from cache");
            }

            if (bmp == null) {

                opt.inJustDecodeBounds = true;
                Context ctx = context;
                BitmapUtils.decodeBitmap(ctx, uri, opt);
                orgImageHeight = opt.outHeight;
                orgImageWidth = opt.outWidth;

                // This compares references: only the item's own Uri object reuses the original
                // size just read. Any other Uri has its bounds decoded again into opt, and a
                // negative size returns false.
                if (imageUri == uri) {
                    opt.inSampleSize =
                            BitmapUtils.calculateInSampleSize(maxDim, maxDim, orgImageWidth,
                                    orgImageHeight);
                } else {
                    opt.inJustDecodeBounds = true;
                    BitmapUtils.decodeBitmap(context, uri, opt);

                    if (opt.outWidth < 0 || opt.outHeight < 0) {
                        result = false;
                        return result;
                    }

                    opt.inSampleSize =
                            BitmapUtils.calculateInSampleSize(maxDim, maxDim, opt.outWidth,
                                    opt.outHeight);
                }

                // Bounds mode must be off, or the decode returns no pixels.
                opt.inJustDecodeBounds = false;
                bmp = BitmapUtils.decodeBitmap(ctx, uri, opt, 1);

                if (bmp != null && BitmapCache.getInstance().isEnabled()) {
                    BitmapCache.getInstance().put(uri.getPath(), bmp.copy(bmp.getConfig(), false));
                }
            }

            // doFilter with false only crops; the GPU filter is not applied on reload.
            if (BitmapUtils.isValid(bmp)) {
                try {
                    Logger.debug("ImageItem", "reloadImage doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);
                    bmp = doFilter(bmp, false);
                    Logger.debug("ImageItem", "after reloadImage doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);
                } catch (OutOfMemoryError oom) {
                    Logger.debug("ImageItem", "OutOfMemoryError in reloadImage doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);
                    BitmapUtils.recycle(bmp);
                    System.gc();
                    opt.inSampleSize *= 2;
                    Logger.debug("ImageItem", "OutOfMemoryError in reloadImage doFilter, uri=" + uri + ",decrease sampleSize="
                            + opt.inSampleSize + ",then retry doFilter");
                    bmp = BitmapUtils.decodeBitmap(context, uri, opt, 1);
                    if (!BitmapUtils.isValid(bmp)) {
                        result = false;
                        return result;
                    }
                    if (BitmapCache.getInstance().isEnabled()) {
                        BitmapCache.getInstance().put(uri.getPath(), bmp.copy(bmp.getConfig(), false));
                    }
                    bmp = doFilter(bmp, false);
                    Logger.debug("ImageItem", "OutOfMemoryError in reloadImage doFilter, uri=" + uri
                            + ",after retry doFilter, bmp is null?" + (bmp == null));
                }
            }

            // Only a valid result updates sampleSize, the holder, the matrix and the image size;
            // after a failure every field is left as it was.
            if (BitmapUtils.isValid(bmp)) {
                result = true;
                sampleSize = opt.inSampleSize;

                setSourceBitmap(bmp);
                
                // Example: imageWidth 1000 and a new bitmap 2000 wide give preScale(0.5, 0.5), so
                // the image stays the same size on screen.
                float scale = 1.0f;
                if (imageWidth != bmp.getWidth()) {
                    scale =  (float) imageWidth / bmp.getWidth();
                    matrix.preScale(scale, scale);
                }
                imageWidth = bmp.getWidth();
                imageHeight = bmp.getHeight();

                baseScale =
                        Math.min(1.0d * width / imageWidth * 1.0d, 1.0f * height / imageHeight
                                * 1.0d);
            }

        } catch (OutOfMemoryError oom) {
            Trace.log("ReInit_OOM");
            c.l("ReInit_OOM");
        }

        return result;
    }

    /**
     * Makes the export bitmap: it first recycles the holder's bitmaps under the lock, then decodes
     * the original at a sample size for width by height, then crops and GPU-filters through
     * doFilter(…, true). doFilter also puts the cropped bitmap back into the holder as its source.
     * Returns 0 on success, 773 when the decode fails and 262 when filtering fails.
     */
    @Override
    public int loadFilteredBitmap(int width, int height) {
        synchronized (ImageItem2.class) {
            if (bitmapHolder != null) {
                bitmapHolder.recycle();
            }
        }
        int maxDim = Math.max(width, height);
        // This local shadows the field, so an export does not change the sampleSize used by the
        // on-screen loads.
        int sampleSize =
                BitmapUtils.calculateInSampleSize(maxDim, maxDim, orgImageWidth, orgImageHeight);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = sampleSize;

        Bitmap bitmapToDraw =
                BitmapUtils.decodeBitmap(context, imageUri, opt, 1);
        if (!BitmapUtils.isValid(bitmapToDraw)) {
            return 773;
        }

        filteredBitmap = doFilter(bitmapToDraw, true);

        if (!BitmapUtils.isValid(filteredBitmap)) {
            return 262;
        }

        return 0;

    }

    /**
     * Draws filteredBitmap into the given bitmap, scaled from item units to the target size, and
     * then recycles it, so every call needs a fresh loadFilteredBitmap first. Throws
     * InvalidParameterException when filteredBitmap is not valid.
     */
    @Override
    public void drawInto(Bitmap bitmap) {
        Trace.log("ImageItem/Save");

        Canvas canvas = new Canvas(bitmap);

        if (BitmapUtils.isValid(filteredBitmap)) {
            int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix tmpMatrix = new Matrix(matrix);

            // The matrix is in on-screen bitmap units, so the larger export bitmap is scaled down
            // into them first. Example: imageWidth 1000 and a filtered width of 3000 give 0.333.
            float scax = (float) imageWidth / filteredBitmap.getWidth() * 1.0f;
            float scay = (float) imageHeight / filteredBitmap.getHeight() * 1.0f;

            tmpMatrix.preScale(scax, scay, 0, 0);
            // Item-to-target factor. Example: a 1800x1200 target with item width 600 gives 3.
            float saveMp = (float) maxDim / width;
            tmpMatrix.postScale(saveMp, saveMp, 0, 0);
            int totalWidth = bitmap.getWidth();
            int totalHeight = bitmap.getHeight();

            // In mode 7 the bounding box's top-left is shifted by minus the target long side over
            // the box long side. Example: target 1800, box 600x400 at (10, 20): saveMp = -3, so
            // the translation is (-30, -60).
            if (positionMode == 7) {
                RectF rect = getMappedRect();
                float imageW = Math.abs(rect.right - rect.left);
                float imageH = Math.abs(rect.top - rect.bottom);

                saveMp = -(Math.max(totalWidth, totalHeight) / Math.max(imageW, imageH));
                tmpMatrix.postTranslate(rect.left * saveMp, rect.top * saveMp);
            }

            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawBitmap(filteredBitmap, tmpMatrix, paint);
            BitmapUtils.recycle(filteredBitmap);
        } else {
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }
    }

    /**
     * Initializes for the item's current width and height.
     */
    protected boolean initForView(Uri uri) {
        return initImage(uri, width, height);
    }

    /**
     * Full first load. It reads the orientation and original size, gets a sampled bitmap from the
     * cache or the file, sets up the crop filter once, crops, and then fixes the image size,
     * boundPoints, baseScale, the fit matrix and mappedPoints. Returns false on bad bounds or a
     * failed decode.
     */
    protected boolean initImage(Uri uri, int width, int height) {
        Logger.debug("ImageItem", "init");
        TimeTracker.getInstance().markStart();
        int sdkInt = Build.VERSION.SDK_INT;

        // Orientation comes from the EXIF data for files, else from the media store.
        int degree;
        try {
            if (uri.toString().startsWith("file:///")) {
                degree = BitmapUtils.getExifDegree(Uri.decode(uri.getEncodedPath()));
            } else {
                // A null cursor makes getCount throw, and the Throwable catch then turns that into
                // degree 0.
                Cursor cursor = context.getContentResolver().query(uri, new String[]{"orientation"}, null, null, null);
                try {
                    if (cursor.getCount() != 1) {
                        degree = -1;
                    } else {
                        cursor.moveToFirst();
                        degree = cursor.getInt(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            degree = 0;
        }
        exifDegree = degree;

        TimeTracker.getInstance().logElapsed("get exifDegree");

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the size into opt, without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapUtils.decodeBitmap(context, uri, opt);
        orgImageHeight = opt.outHeight;
        orgImageWidth = opt.outWidth;

        Logger.debug("ImageItem", "init imageUri=" + uri.toString());
        Logger.debug("ImageItem", "init orgImageHeight=" + orgImageHeight + ", orgImageWidth=" + orgImageWidth);

        // BitmapFactory reports -1 for each side when it cannot read the bounds.
        if (orgImageWidth < 0 || orgImageHeight < 0) {
            return false;
        }

        Bitmap bmp = null;

        Bitmap cachedBmp = BitmapCache.getInstance().get(uri.getPath());

        if (BitmapUtils.isValid(cachedBmp)) {
            Logger.info("ImageItem", "init load from cache");
            bmp = cachedBmp.copy(cachedBmp.getConfig(), true);
            // A cached bitmap is taken to have been decoded at the last recorded sampleSize.
            opt.inSampleSize = sampleSize;
        }

        if (bmp == null) {
            Logger.info("ImageItem", "init No bitmap cache find, reload from file");
            int maxDim = Math.max(width, height);

            // Example: a 500x400 item gives a 500x500 bound, compared with the original size to
            // pick the factor.
            opt.inSampleSize =
                    BitmapUtils.calculateInSampleSize(maxDim, maxDim, orgImageWidth, orgImageHeight);
            opt.inJustDecodeBounds = false;

            bmp =
                    BitmapUtils.decodeBitmap(context, uri, opt, 1);
            sampleSize = opt.inSampleSize;
            if (bmp != null) {
                if (BitmapCache.getInstance().isEnabled()) {
                    BitmapCache.getInstance().put(uri.getPath(), bmp.copy(bmp.getConfig(), false));
                }
            }
        }

        if (bmp == null) {
            return false;
        }

        sampleSize = opt.inSampleSize;

        if (cropFilter == null) {
            Logger.debug("ImageItem", "init mCropFilter is Null");
        }

        if (cropFilter != null) {
            // Set up only while the crop filter is not yet initialized, so a crop already set or
            // restored is kept on later loads. The crop matrix starts as a rotation by exifDegree
            // about the item's centre.
            if (!cropFilter.isInitialized()) {
                int degreeToApply = exifDegree;
                Matrix m = new Matrix();
                m.postRotate(degreeToApply, width / 2.0f, height / 2.0f);
                cropFilter.setMatrix(m);

                // Example: 4000x3000 gives 1.333. The result is NaN only when both sides are 0 (0f
                // / 0).
                float ratio = (float) orgImageWidth / orgImageHeight;
                if (Float.isNaN(ratio)) {
                    // Resolve the file path of the image and take the ratio from the file itself.
                    String path = null;
                    if (imageUri != null) {
                        if (imageUri.toString().startsWith("file:///")) {
                            path = FileUtils.getPathFromUri(imageUri);
                        } else {
                            Cursor cursor = null;
                            try {
                                String[] projection = {"_data", "_id", "title", "_display_name"};
                                cursor = context.getContentResolver()
                                        .query(imageUri, projection, null, null, null);
                                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                                cursor.moveToFirst();
                                path = cursor.getString(columnIndex);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                    ratio = BitmapUtils.getRatio(BitmapUtils.decodeSize(path));
                }
                cropFilter.setRatio(ratio);
            }
        }

        // doFilter with false only crops, so the first load shows the unfiltered crop.
        try {
            Logger.debug("ImageItem", "init doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);
            bmp = doFilter(bmp, false);
            Logger.debug("ImageItem", "after init doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);
        } catch (OutOfMemoryError oom) {
            Logger.debug("ImageItem", "OutOfMemoryError in init doFilter, uri=" + uri + ",sampleSize=" + opt.inSampleSize);

            BitmapUtils.recycle(bmp);
            System.gc();
            System.gc();
            opt.inSampleSize *= 2;

            Logger.debug("ImageItem", "OutOfMemoryError in init doFilter, uri=" + uri + ",decrease sampleSize="
                    + opt.inSampleSize + ",then retry doFilter");
            bmp = BitmapUtils.decodeBitmap(context, uri, opt, 1);
            if (bmp == null) {
                Logger.debug("ImageItem", "init again create bitmap failed, bmp == null");
                return false;
            }
            if (BitmapCache.getInstance().isEnabled()) {
                BitmapCache.getInstance().put(uri.getPath(), bmp.copy(bmp.getConfig(), false));
            }
            bmp = doFilter(bmp, false);
            Logger.debug("ImageItem", "OutOfMemoryError in init doFilter, uri=" + uri
                    + ",after retry doFilter, bmp is null ? " + (bmp == null));
        }

        setSourceBitmap(bmp);

        // Runs before imageWidth and imageHeight are updated, so it compares the new bitmap with
        // the previous size.
        if (isAspectMismatched()) {
            positionMode = 1;
        }

        if (matrix == null) {
            Logger.debug("ImageItem", "init matrix=null");
        }


        imageWidth = bmp.getWidth();
        imageHeight = bmp.getHeight();
        // The guard keeps 0 / 0 out of fullModeScale.
        if (imageWidth > 0 && imageHeight > 0) {
            fullModeScale = (float) Math.max(imageWidth, imageHeight) / Math.min(imageWidth, imageHeight);
        }

        boundPoints[0] = 0;
        boundPoints[1] = 0;
        boundPoints[2] = imageWidth;
        boundPoints[3] = 0;
        boundPoints[4] = imageWidth;
        boundPoints[5] = imageHeight;
        boundPoints[6] = 0;
        boundPoints[7] = imageHeight;
        // Integer division here, so a width of 1001 puts the centre at 500.
        boundPoints[8] = imageWidth / 2;
        boundPoints[9] = imageHeight / 2;

        baseScale =
                Math.min(1.0d * width / imageWidth * 1.0d, 1F * height / imageHeight
                        * 1.0d);

        // Must follow the size updates, because the fit reads imageWidth and imageHeight.
        // mappedPoints are then remapped through the new matrix.
        applyFitMatrix();
        matrix.mapPoints(mappedPoints, boundPoints);

        return true;
    }

    /**
     * Rebuilds the matrix from a reset for a view vw by vh and content cw by ch. Flip and rotation
     * are applied about the image centre, then the image is scaled uniformly by fitScale, centred,
     * and finally placed by positionMode. Does nothing when bitmapHolder is null.
     */
    public void computeFitMatrix(int vw, int vh, int cw, int ch) {
        if (bitmapHolder == null) {
            return;
        }

        matrix.reset();

        // Example: view 600x400 and content 1200x600 give min(0.667, 0.5) = 0.5.
        fitScale = Math.min(vh / (float) ch, vw / (float) cw);

        if (rotation != 0 || flipHorizontal || flipVertical) {
            int tCW, tCH;
            // A quarter turn swaps the extents. Example: 1200x600 rotated 90 spans 600x1200, so
            // the translation back by (300, 600) puts its top-left at the origin.
            if (isRotatedSideways()) {
                tCW = imageHeight;
                tCH = imageWidth;
            } else {
                tCW = imageWidth;
                tCH = imageHeight;
            }

            // Moves the image centre to the origin, so the flips and rotation below turn it in
            // place.
            matrix.postTranslate(-imageWidth / 2f, -imageHeight / 2f);

            if (flipHorizontal) {
                matrix.postScale(-1.0f, 1.0f, 0.0f, 0.0f);
            }
            if (flipVertical) {
                matrix.postScale(1.0f, -1.0f, 0.0f, 0.0f);
            }
            matrix.postRotate(rotation);

            matrix.postTranslate(tCW / 2f, tCH / 2f);
        }

        matrix.postScale((float) fitScale, (float) fitScale, 0.0f, 0.0f);

        // Centres the scaled content. Example: 600 - 1200*0.5 = 0 gives dx 0, and (400 - 600*0.5)
        // / 2 gives dy 50.
        float dx = (float) (vw - cw * fitScale) / 2;
        float dy = (float) (vh - ch * fitScale) / 2;

        // Mode 7 drops offsets under one pixel, negative ones included, so the content is pinned
        // to that edge.
        if (positionMode == 7) {
            if (dx < 1.0f) {
                dx = 0.0f;
            }
            if (dy < 1.0f) {
                dy = 0.0f;
            }
        }

        matrix.postTranslate(dx, dy);

        RectF rect = new RectF();
        RectF imageRect = new RectF(0, 0, cw, ch);

        // The mapped bounding box is what the edge-aligning modes below move.
        matrix.mapRect(rect, imageRect);

        switch (positionMode) {
            // Scales up about the view centre until the content covers the view plus 5 pixels.
            // Example: scaleX = 605/600 = 1.008 and scaleY = 405/300 = 1.35, so it scales by 1.35
            // and fitScale becomes 0.675.
            case 2: {
                double scaleX =
                        (vw + 5.0f) / (cw * fitScale);
                double scaleY =
                        (5.0f + vh) / (fitScale * ch);
                matrix.postScale((float) Math.max(scaleX, scaleY),
                        (float) Math.max(scaleX, scaleY), vw / 2f, vh / 2f);
                fitScale = Math.max(scaleX, scaleY) * fitScale;
            }
            break;

            // Modes 3 and 4 both move the box's top-left corner to the view's top-left.
            case 3: {
                matrix.postTranslate(-rect.left, -rect.top);
            }
            break;

            case 4: {
                matrix.postTranslate(-rect.left, -rect.top);
            }
            break;

            // Modes 5 and 6 both move the box's bottom-right corner to the view's bottom-right;
            // any other mode keeps the centred placement.
            case 5: {
                matrix.postTranslate(vw - rect.right, vh - rect.bottom);
            }
            break;

            case 6: {
                matrix.postTranslate(vw - rect.right, vh - rect.bottom);
            }
            break;
        }
    }

    /**
     * Puts the bitmap in the holder's displayed slot, under the lock that draw uses.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        synchronized (ImageItem2.class) {
            bitmapHolder.setFilteredBitmap(bitmap);
        }
    }

    /**
     * Crops bmp when there is a crop filter, then stores the result as the holder's source and
     * goes on with what the holder returns. With needsFilter false that bitmap also becomes the
     * displayed one and is returned. With true the GPU filter result is returned but not stored in
     * the holder.
     */
    protected Bitmap doFilter(Bitmap bmp, boolean needsFilter) {

        Logger.debug("ImageItem", "doFilter : " + bmp);

        if (cropFilter != null) {
            bmp = cropFilter.applyCrop(bmp);
            Logger.debug("ImageItem", "mCropFilter=" + bmp);
        }

        if (BitmapUtils.isValid(bmp)) {
            bitmapHolder.setBitmap(bmp);
            bmp = bitmapHolder.getBitmap();
        }

        if (!needsFilter) {
            bitmapHolder.setFilteredBitmap(bmp);
            return bmp;
        }
        
        if (gpuFilter != null) {
            if (BitmapUtils.isValid(bmp)) {
                if (bmp.getConfig() == null) {
                    Bitmap converted;
                    Bitmap.Config config = Bitmap.Config.RGB_565;
                    if (bmp.getConfig() != null) {
                        config = bmp.getConfig();
                    }
                    converted = bmp.copy(config, true);
                    BitmapUtils.recycle(bmp);
                    bmp = converted;
                }
            }

            bmp = gpuFilter.applyFilter(bmp, true, needsFilter);
            Logger.debug("ImageItem", "mGPUFilter=" + bmp);
        }

        return bmp;
    }

    /**
     * Frees the holder's bitmaps under the shared lock; later draws find no valid bitmap and draw
     * nothing until the image is loaded again.
     */
    @Override
    public void releaseResources() {
        synchronized (ImageItem2.class) {
            if (bitmapHolder != null) {
                bitmapHolder.recycle();
            }
        }
    }
}
