/*
 * Places a sticker bitmap on the collage through a matrix and keeps its selection bounds.
 * loadEmoji reads width, height, context and any offsets set beforehand, sizes the bitmap to a
 * share of the width, and places it in one of three ways: at the given offset, in the top-right
 * corner, or at a random x. It then builds boundPoints in bitmap space and maps them into
 * mappedPoints. draw, drawInto and copyItem fetch the bitmap again by URI from BitmapLoader, and
 * releaseResources evicts that cache entry. saveToBundle stores the URI and package name.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;

import java.util.Random;

import unnamed.BitmapLoader;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.Logger2;
import unnamed.Trace;
import unnamed.ViewHelper;

public class EmojiItem extends BaseTimedItem {
    private float bitmapWidth;
    private float bitmapHeight;
    private Uri imageUri;

    /**
     * One paint draws both the bitmap and the selection border; once draw runs while selected, its
     * style becomes STROKE and nothing in this class sets it back to FILL.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * -1 marks an unset offset; loadEmoji uses the offsets only when both differ from -1, so set
     * them before calling it.
     */
    private int offsetX = -1;
    private int offsetY = -1;

    private String packageName;
    private boolean isInGrid;

    public EmojiItem() {
        borderPaint.setColor(0xff38f6ff);
        borderPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Returns false and leaves matrix and bounds untouched if the bitmap cannot load. scale
     * makes the bitmap width equal width * scaleRatio, e.g. 1000 * 0.35 / 200 = 1.75.
     */
    public boolean loadEmoji(Uri uri, float scaleRatio, String packageName) {
        this.imageUri = uri;
        this.packageName = packageName;
        // context, width and height are inherited fields that must already hold the view's values,
        // since scale and placement are computed from them.
        Bitmap bitmap = BitmapLoader.loadBitmap(context, imageUri);
        if (BitmapUtils.isValid(bitmap)) {
            String dirPath = imageUri.toString();
            scale = (width * scaleRatio) / bitmap.getWidth();
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // boundPoints are in unscaled bitmap space, so the padding is divided by scale to
            // come out at its set size once the matrix scales it.
            boundPadding = (int) (boundPadding / scale);

            matrix.reset();
            // Scale is applied about the origin first, so the offset is the view-space top-left of
            // the already scaled bitmap.
            if (offsetX != -1 && offsetY != -1) {
                matrix.postScale((float)scale, (float)scale);
                matrix.postTranslate(offsetX, offsetY);
            } else if (dirPath.contains("right_top_corner_mark")) {
                // The bitmap's right edge is moved to width and then scaled about (width, 0),
                // which keeps it pinned to the top-right. With width 1000, a 200 px bitmap and
                // scale 1.75, the left edge moves to 800, then to 1000 - 350 = 650.
                matrix.postTranslate((float) width - bitmapWidth, 0);
                matrix.postScale((float)scale, (float)scale, (float) width, 0);
            } else {
                // 设置随机坐标
                int min = 0;
                // nextInt needs a positive bound, so the scaled bitmap width must differ from
                // width. X falls in [0, max).
                int max = (int) Math.abs(width - bitmapWidth * scale);
                int Xp = new Random().nextInt(max - min) + min;
                matrix.postScale((float)scale, (float)scale);
                // y centres the scaled bitmap on the line height / 4. For example, height 800,
                // bitmapHeight 200 and scale 1.75 give 200 - 175 = 25.
                matrix.postTranslate((float) (Xp), (float)(height / 4 - bitmapHeight * scale / 2.0));
            }
            
            // These are the previous bounds; on a first load they are zero, so the re-centring
            // below is skipped.
            float oldWidth = boundPoints[2] - boundPoints[0];
            float oldHeight = boundPoints[5] - boundPoints[1];

            // The points are the four corners of the bitmap, grown by boundWidth + boundPadding on
            // every side, as x,y pairs starting top-left and going clockwise (indices 0 to 7),
            // plus the centre at 8 and 9.
            boundPoints[0] = -(boundWidth + boundPadding);
            boundPoints[1] = -(boundWidth + boundPadding);
            boundPoints[2] = boundPoints[0] + bitmapWidth + (boundWidth + boundPadding) * 2;
            boundPoints[3] = -(boundWidth + boundPadding);
            boundPoints[4] = boundPoints[0] + bitmapWidth + (boundWidth + boundPadding) * 2;
            boundPoints[5] = boundPoints[1] + bitmapHeight + (boundWidth + boundPadding) * 2;
            boundPoints[6] = -(boundWidth + boundPadding);
            boundPoints[7] = boundPoints[1] + bitmapHeight + (boundWidth + boundPadding) * 2;
            boundPoints[8] = (boundPoints[2] - boundPoints[0]) / 2 + boundPoints[0];
            boundPoints[9] = (boundPoints[5] - boundPoints[1]) / 2 + boundPoints[1];

            // Pre-translating in bitmap space by half the size change keeps new bounds centred
            // where the old ones were.
            if (oldWidth != 0 && oldHeight != 0) {
                // 自适应尺寸
                matrix.preTranslate((oldWidth - (boundPoints[2] - boundPoints[0])) / 2, (oldHeight - (boundPoints[5] - boundPoints[1])) / 2);
            }

            // mappedPoints is the view-space copy of boundPoints that getBoundsRect reads.
            matrix.mapPoints(mappedPoints, boundPoints);
            return true;
        } else {
            Logger2.log("EmojiItem", "Load Emoji Failed!");
            ViewHelper.logSelectContent(context, "Error_Sticker", "LoadBitmapFailed");
            return false;
        }
    }

    @Override
    public RectF getBoundsRect() {
        float centerX = getCenterX();
        float centerY = getCenterY();
        // The size comes from the top edge's x span and the right edge's y span of the mapped
        // corners. The rectangle is then rebuilt around the centre, axis-aligned.
        float width = Math.abs(mappedPoints[2] - mappedPoints[0]);
        float height = Math.abs(mappedPoints[5] - mappedPoints[3]);
        return new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
    }

    @Override
    public void saveToBundle() {
        super.saveToBundle();
        // imageUri is null until loadEmoji has run; the package name is written whether or not it
        // is set.
        if (imageUri != null) {
            bundle.putString("StickerPath", imageUri.toString());
        }

        bundle.putString("mPackageName", packageName);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // The matrix is copied so the flip stays out of the item's own matrix. Flipping about the
        // bounds centre (points 8 and 9) mirrors the sticker in place.
        Matrix mm = new Matrix(matrix);
        float scaleX = flipHorizontal ? -1.0f : 1.0f;
        float scaleY = flipVertical ? -1.0f : 1.0f;

        mm.preScale(scaleX, scaleY, boundPoints[8], boundPoints[9]);
        canvas.concat(mm);
        canvas.setDrawFilter(drawFilter);

        Bitmap bitmap = BitmapLoader.loadBitmap(context, imageUri);
        if (BitmapUtils.isValid(bitmap)) {
            if (selected) {
                borderPaint.setStyle(Paint.Style.STROKE);
                // Divided by scale so the stroke is boundWidth wide after the canvas scales
                // it.
                borderPaint.setStrokeWidth((float)(boundWidth / scale));
                canvas.drawBitmap(bitmap, 0, 0, borderPaint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, borderPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void drawBorder(Canvas canvas) {
        if (selected) {
            canvas.save();
            // The bounds are symmetric about the flip centre, so the rounded rectangle is the same
            // with or without the flip.
            canvas.concat(matrix);
            canvas.setDrawFilter(drawFilter);
            // The matrix is used without the flip. Corner radius is divided by scale for the
            // same reason as the stroke.
            canvas.drawRoundRect(new RectF(boundPoints[0], boundPoints[1], boundPoints[4], boundPoints[5]),
                    (float)(boundRoundCornerWidth / scale), (float)(boundRoundCornerWidth / scale), borderPaint);
            canvas.restore();
        }
    }

    @Override
    public void drawInto(Bitmap bmp) {
        Trace.beginSection("EmojiItem/Save");
        Canvas canvas = new Canvas(bmp);
        Matrix m1 = new Matrix(matrix);
        float scaleX = flipHorizontal ? -1.0f : 1.0f;
        float scaleY = flipVertical ? -1.0f : 1.0f;
        m1.preScale(scaleX, scaleY, boundPoints[8], boundPoints[9]);
        // Maps view coordinates onto the output bitmap about the origin; for example, width 1000
        // and a 3000 px bitmap give 3.
        float scale = (float) bmp.getWidth() / width;
        m1.postScale(scale, scale, 0.0f, 0.0f);
        canvas.save();
        canvas.setMatrix(m1);
        canvas.setDrawFilter(drawFilter);
        Bitmap origin = BitmapLoader.loadBitmap(context, imageUri);
        if (BitmapUtils.isValid(origin)) {
            canvas.drawBitmap(origin, 0, 0, borderPaint);
        }
        canvas.restore();
    }

    public String getPackageName() {
        return packageName;
    }

    public void copyItem() {
        // height, width and inGrid are set before loadEmoji because it reads them. Offsets are not
        // copied, so loadEmoji takes the random branch, and its placement is then replaced by a
        // copy of this item's matrix.
        EmojiItem item = new EmojiItem();
        item.height = height;
        item.setWidth(width);
        item.setInGrid(isInGrid);
        item.loadEmoji(imageUri, 0.35f, packageName);
        item.matrix = new Matrix(matrix);

        float offset = DensityUtils.dp2px(context, 20.0f);
        item.translate(offset, offset);

        // Grid items are added through ItemUtils, the others straight to ItemHolder; either way
        // the copy becomes the selected item.
        if (isInGrid) {
            ItemUtils.addItemToHolder(item);
        } else {
            ItemHolder.getInstance().addItem(item);
        }

        ItemHolder.getInstance().setSelectedItem(item);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setInGrid(boolean inGrid) {
        isInGrid = inGrid;
    }

    @Override
    public void releaseResources() {
        // The class lock serialises eviction across EmojiItems. The bitmap is recycled and then
        // removed from both cache and cachePaths, so no key is left pointing at it.
        synchronized (EmojiItem.class) {
            String imagePath = imageUri.toString();
            if (BitmapLoader.cache.indexOfKey(imagePath) >= 0) {
                // 清理缓存
                Bitmap recycle = BitmapLoader.cache.getOrDefault(imagePath, null);
                if (BitmapUtils.isValid(recycle)) {
                    recycle.recycle();
                }
                BitmapLoader.cache.remove(imagePath);
                BitmapLoader.cachePaths.remove(imagePath);
                Logger2.log("ItemStickerHelper", "Remove Emoji Bitmap From Cache");
            }
        }
    }
}
