/*
 * Fits a photo into one polygonal cell of a collage grid and renders it on screen and for export.
 * createLayout builds the cell's ViewPort and updateLayout reshapes it, both from corner points
 * and a size less padding. They derive width and height from the path bounds and the content size
 * from the bounds rect, and set needsRelayout. initForView and reloadImageForView then load the
 * image at content size and, when the path bounds are smaller than the bounds rect, rescale the
 * matrix and centre it on the cell. A layout method must run first, because all of these read
 * gridLayout.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.security.InvalidParameterException;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.Trace;

/**
 * Image shown inside one polygonal grid cell (ViewPort). Content is sized to the cell's bounds
 * rect, and width/height to its path bounds.
 */
public class GridImageItem extends ImageItem2 {
    /**
     * Full layout size handed to ViewPort; compared with the inner size to decide whether to
     * shrink to the cell.
     */
    protected int maxWidth;
    protected int maxHeight;
    /**
     * Layout size less padding on each side.
     */
    protected int innerWidth;
    protected int innerHeight;
    /**
     * Rounded size of the ViewPort bounds rect; width and height hold the rounded path bounds
     * instead.
     */
    protected int contentWidth;
    protected int contentHeight;
    protected ViewPort gridLayout;
    /**
     * 1 for a single photo filling one cell.
     */
    protected int gridType;
    /**
     * Zero until drawInto sets it from the export canvas; later calls to createLayout and
     * updateLayout then subtract it.
     */
    private int padding;

    /**
     * Set by the layout methods, consumed once by reloadImageForView, and cleared by initForView.
     */
    protected boolean needsRelayout;

    protected Paint bitmapPaint;

    private boolean canDraw;

    protected Paint paint;
    protected Paint filterPaint;
    public GridImageItem() {
        // 设置画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        this.needsRelayout = false;
        DensityUtils.dp2px(context, 2.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // filterPaint is a copy of paint and is used only for export drawing.
        filterPaint = new Paint(paint);
    }

    @Override
    protected boolean isAspectMismatched() {
        // Returns false unless the content size equals the max size on both axes, and only then
        // asks the parent class.
        if (maxWidth != contentWidth || maxHeight != contentHeight)
            return false;

        return super.isAspectMismatched();
    }

    @Override
    public boolean reloadImage() {
        boolean isSuccess = super.reloadImage();
        return isSuccess;
    }

    @Override
    public void drawBorder(Canvas canvas) {
    }

    @Override
    public void applyFitMatrix() {
        // 先根据布局计算出最佳矩阵来填充视图

        // 原始图片宽高（根据原始图片方位确定）
        if (isRotatedSideways())
            computeFitMatrix(contentWidth, contentHeight, imageHeight, imageWidth);
        else
            computeFitMatrix(contentWidth, contentHeight, imageWidth, imageHeight);

        // 加上视图布局位置偏移
        matrix.postTranslate(gridLayout.getBoundsRect().left, gridLayout.getBoundsRect().top);
        // Keeps a copy of the fitted placement in transformMatrix.
        transformMatrix.set(matrix);
    }

    // 根据显示模式计算图片适配布局区域的缩放比例
    public float getLayoutScale() {
        float imgWidth = imageWidth;
        float imgHeight = imageHeight;

        if (isRotatedSideways()) {
            imgWidth = imageHeight;
            imgHeight = imageWidth;
        }

        RectF bounds = gridLayout.getPathBounds();
        float imageRatio = imgWidth / imgHeight;
        float boundsRatio = bounds.width() / bounds.height();
        // Mode 2 picks the larger ratio, filling the cell and cropping; other modes pick the
        // smaller ratio, fitting it whole. For example, bounds 400x200 and a 100x100 image give 4
        // in mode 2 and 2 otherwise.
        if (positionMode == 2) {
            if (boundsRatio > imageRatio) {
                return bounds.width() / imgWidth;
            } else {
                return bounds.height() / imgHeight;
            }
        } else {
            if (boundsRatio > imageRatio) {
                return bounds.height() / imgHeight;
            } else {
                return bounds.width() / imgWidth;
            }
        }
    }

    @Override
    protected boolean reloadImageForView(Uri imageUri) {
        // Bounds are reset to the plain image rect with no padding, and the centre is set at half
        // its size.
        boolean ret = super.reloadImageForSize(imageUri, contentWidth, contentHeight);

        boundPoints[0] = 0;
        boundPoints[1] = 0;
        boundPoints[2] = imageWidth;
        boundPoints[3] = 0;
        boundPoints[4] = imageWidth;
        boundPoints[5] = imageHeight;
        boundPoints[6] = 0;
        boundPoints[7] = imageHeight;
        boundPoints[8] = imageWidth / 2.0f;
        boundPoints[9] = imageHeight / 2.0f;

        // refreshMatrix runs only if the load succeeded and the layout asked for it; the flag is
        // cleared either way.
        if (ret && needsRelayout) {
            this.refreshMatrix();
        }
        needsRelayout = false;

        // 解决初始状态最大边长不得小于边框长度
        int maxEdge = Math.max(contentWidth, contentHeight);
        // The ratio drops below 1 when the larger side of the path bounds is shorter than that of
        // the bounds rect, for example 300 against 400, giving 0.75. this.scale gets the fit ratio
        // of path bounds to image, but the matrix is scaled by this local ratio (0.75 here).
        float scale = Math.max(width, height) / (float)maxEdge;
        if (ret && Float.compare(scale, 1.0F) < 0 && innerHeight < maxHeight && innerWidth < maxWidth) {
            this.scale = Math.min(gridLayout.getPathBounds().width() * 1.0 / imageWidth * 1.0,
                    gridLayout.getPathBounds().height() * 1.0f / imageHeight * 1.0f);

            // 这里设置矩阵时， 一定要使用预先设置的边界来设置矩阵
            matrix.postScale(scale, scale, 0.0f, 0.0f);
            // mappedPoints is refreshed after the scale and again after the move, so it matches
            // the matrix.
            matrix.mapPoints(mappedPoints, boundPoints);

            // 将矩阵平移到视图中心
            float cx = Math.round(gridLayout.getPathBounds().width()) / 2.0f + gridLayout.getPathBounds().left;
            float cy = Math.round(gridLayout.getPathBounds().height()) / 2.0f + gridLayout.getPathBounds().top;
            // Moves the mapped centre onto the centre of the path bounds.
            matrix.postTranslate(cx - getCenterX(), cy -  getCenterY());
            matrix.mapPoints(mappedPoints, boundPoints);
        }
        return ret;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Before any layout exists, no point is inside.
        if (gridLayout != null) {
            return gridLayout.containsPoint(new PointF(x, y));
        }
        return false;
    }

    public void createLayout(List<PointF> point, int w, int h, boolean needResetMatrix) {
        innerWidth = w - padding * 2;
        innerHeight = h - padding * 2;
        gridLayout = new ViewPort(point, innerWidth, innerHeight, 0.0f, 0.0f, maxWidth, maxHeight);
        width = Math.round(gridLayout.getPathBounds().width());
        height = Math.round(gridLayout.getPathBounds().height());
        contentWidth = Math.round(gridLayout.getBoundsRect().width());
        contentHeight = Math.round(gridLayout.getBoundsRect().height());
        gridLayout.getPath();
        this.needsRelayout = needResetMatrix;
    }

    public void updateLayout(List<PointF> point, int w, int h, boolean needResetMatrix) {
        innerWidth = w - padding * 2;
        innerHeight = h - padding * 2;
        // Unlike createLayout, this reshapes the existing ViewPort, so createLayout must have run.
        gridLayout.setShape(point, innerWidth, innerHeight, 0.0f, 0.0f, maxWidth, maxHeight);
        width = Math.round(gridLayout.getPathBounds().width());
        height = Math.round(gridLayout.getPathBounds().height());
        contentWidth = Math.round(gridLayout.getBoundsRect().width());
        contentHeight = Math.round(gridLayout.getBoundsRect().height());
        gridLayout.getPath();
        this.needsRelayout = needResetMatrix;
    }

    @Override
    public double getFitScale() {
        if (isRotatedSideways()) {
            // Takes the smaller content-to-image ratio, with the image axes swapped when it is
            // turned sideways. For example, content 400x300 and an 800x400 image give min(0.5,
            // 0.75) = 0.5.
            return Math.min(contentWidth * 1.0 / imageHeight * 1.0, contentHeight * 1.0f / imageWidth * 1.0f);
        }
        return Math.min(contentWidth * 1.0 / imageWidth * 1.0, contentHeight * 1.0f / imageHeight * 1.0f);
    }

    @Override
    protected boolean initForView(Uri imageUri) {
        // Loads at content size and applies the same shrink-and-centre step as reloadImageForView,
        // but clears needsRelayout without calling refreshMatrix.
        boolean result = initImage(imageUri, contentWidth, contentHeight);

        // 解决初始状态最大边长不得小于边框长度
        int top = Math.max(contentWidth, contentHeight);
        float scale = Math.max(width, height) / (float)top;
        if (result && Float.compare(scale, 1.0F) < 0 && innerHeight < maxHeight && innerWidth < maxWidth) {
            this.scale = Math.min(gridLayout.getPathBounds().width() * 1.0 / imageWidth * 1.0,
                    gridLayout.getPathBounds().height() * 1.0f / imageHeight * 1.0f);

            // 这里设置矩阵时， 一定要使用预先设置的边界来设置矩阵
            matrix.postScale(scale, scale, 0.0f, 0.0f);
            matrix.mapPoints(mappedPoints, boundPoints);

            // 将矩阵平移到视图中心
            float cx = Math.round(gridLayout.getPathBounds().width()) / 2.0f + gridLayout.getPathBounds().left;
            float cy = Math.round(gridLayout.getPathBounds().height()) / 2.0f + gridLayout.getPathBounds().top;
            matrix.postTranslate(cx - getCenterX(), cy -  getCenterY());
            matrix.mapPoints(mappedPoints, boundPoints);
        }

        this.needsRelayout = false;
        return result;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public ViewPort getGridLayout() {
        return gridLayout;
    }

    @Override
    public void draw(Canvas canvas) {
        if (!canDraw) {
            return;
        }

        // The class lock is shared with releaseResources, so the holder is not recycled in the
        // middle of a draw.
        synchronized (GridImageItem.class) {
            Bitmap bitmap = drawFiltered ? bitmapHolder.getBitmap() : bitmapHolder.getFilteredBitmap();
            if (BitmapUtils.isValid(bitmap)) {
                if (positionMode == 7) {
                    canvas.drawColor(0);
                }

                canvas.save();

                try {
                    // Any exception from fetching or drawing is printed, and the canvas is still
                    // restored.
                    bitmap = drawFiltered ? bitmapHolder.getBitmap() : bitmapHolder.getFilteredBitmap();
                    canvas.drawBitmap(bitmap, matrix, bitmapPaint);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                canvas.restore();
            }
        }
    }

    @Override
    public void drawInto(Bitmap bmp) {
        Trace.beginSection("GridImageItem/Save");
        Canvas canvas = new Canvas(bmp);
        Trace.beginSection("GridImageItem/Save1");
        // Export needs a valid filteredBitmap and throws otherwise; it is recycled at the end, so
        // every export needs a fresh one.
        if (!BitmapUtils.isValid(filteredBitmap)) {
            throw new InvalidParameterException("FilteredBitmap is not valid");
        }

        RectF srcRect = new RectF(gridLayout.getBoundsRect());
        // What the canvas shows: the part of the layout that the photo covers (a turned photo
        // covers less of it, a framed one all of it).
        srcRect.intersect(getMappedRect());
        // Padding is half of the shorter canvas side times getScaleD() / 100. For example, a
        // 2000x1500 canvas with scaleD 4 gives 60, so padding is 30 and the polygon is rebuilt at
        // 1940x1440.
        float bestScale = Math.min(canvas.getWidth(), canvas.getHeight()) * gridLayout.getScaleD() / 100.0f;
        padding = (int) bestScale / 2;
        RectF newRectF = gridLayout.createPolygon(canvas.getWidth() - padding * 2, canvas.getHeight() - padding * 2).getBounds();

        float srcMax = Math.max(srcRect.width(), srcRect.height());
        float dstMax = Math.max(newRectF.width(), newRectF.height());

        Matrix m1 = new Matrix(matrix);
        // Maps filtered-bitmap pixels into imageWidth/imageHeight units, so a filtered bitmap at
        // another resolution lands where the image sits.
        m1.preScale((float)imageWidth / (float)filteredBitmap.getWidth(),
                (float)imageHeight / (float)filteredBitmap.getHeight(), 0.0f, 0.0f);
        // dstMax / 1000 is clamped to between 2 and 5, and that small amount is added to dstMax
        // before dividing. For example, dstMax 1940 gives 2, and with srcMax 400 the result is
        // 1942 / 400 = 4.855.
        float scale = dstMax / 1000.0f;
        if (scale > 5.0f)
            scale = 5.0f;

        if (scale < 2.0f)
            scale = 2.0f;

        scale = (dstMax + scale) / srcMax;
        // Moves the visible rect's top-left to the origin, then scales about the origin, so that
        // region fills the output.
        m1.postTranslate(-srcRect.left, -srcRect.top);
        m1.postScale(scale, scale, 0.0f, 0.0f);
        canvas.drawColor(0);
        canvas.save();
        // Drawn through the item's matrix, so the saved photo is turned and flipped as on screen.
        canvas.drawBitmap(filteredBitmap, m1, filterPaint);
        canvas.restore();
        BitmapUtils.recycle(filteredBitmap);
    }

    @Override
    public void releaseResources() {
        synchronized (GridImageItem.class) {
            // The same class lock as draw guards recycling the holder.
            if (bitmapHolder != null) {
                bitmapHolder.recycle();
            }
        }
    }


    public float computeScale(RectF srcRect, RectF dstRect) {
        float imgWidth = imageWidth;
        float imgHeight = imageHeight;

        // 图片旋转
        if (isRotatedSideways()) {
            imgWidth = imageHeight;
            imgHeight = imageWidth;
        }

        // These are per-axis destination-to-source ratios. The choice follows getLayoutScale, but
        // compares the destination's aspect ratio with the image's. For example, in mode 2 a
        // destination wider than the image returns fx.
        float fx = dstRect.width() / srcRect.width();
        float fy = dstRect.height() / srcRect.height();
        float szr = imgWidth / imgHeight;
        float dstRectRatio = dstRect.width() / dstRect.height();
        if (positionMode == 2) {
            if (dstRectRatio > szr) {
                return fx;
            } else {
                return fy;
            }
        } else {
            if (dstRectRatio > szr) {
                return fy;
            } else {
                return fx;
            }
        }
    }
}
