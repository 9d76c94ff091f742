/*
 * Draws a photo warped onto a four-cornered quad, paints freehand strokes over it, and handles
 * touch input for both. points holds the four corners plus a centre, produced by mapping
 * originalPoints through transform. Each move, scale or rotate post-applies to transform,
 * recomputes points and the mesh grid, and applies the same change to every stroke's own matrix so
 * the ink follows the photo. draw and drawInto render the image with drawBitmapMesh over
 * meshVertices and then each stroke. touchDown and touchUp feed points into the newest StrokePath,
 * which is created when needed.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.Trace;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class WarpPhotoItem extends BaseTimedItem {
    public float[] originalPoints;
    /**
     * Slots 0-7 are four corners in border order: 0-1 top-left, 2-3 top-right, 4-5 bottom-right
     * and 6-7 bottom-left, as the handle helpers use them. Slots 8-9 hold the average of the four
     * corners, used as the centre.
     */
    public float[] points;
    private Uri imageUri;
    private float alpha;
    private RectF leftHandleBounds;
    private RectF topHandleBounds;
    private RectF rightHandleBounds;
    private RectF bottomHandleBounds;
    private RectF topLeftBounds;
    private RectF topRightBounds;
    private RectF bottomRightBounds;
    private RectF bottomLeftBounds;
    private boolean dragging;
    private boolean scaling;
    private boolean roundHandles;
    /**
     * Records the mirror state already built into transform; updatePoints swaps corners only while
     * this differs from mirrored.
     */
    private boolean mirrorSynced;
    private boolean interactive;
    private boolean disabled;
    private boolean frozen;
    private Matrix matrix;
    /**
     * The newest stroke is last, and touch input always extends the last one.
     */
    private List<StrokePath> strokes;
    /**
     * Transformed together with strokes, but only ever cleared here, in touchDown.
     */
    private List<StrokePath> pendingStrokes;
    protected Matrix transform;
    private int meshColumns;
    private int meshRows;
    private int meshPointCount;
    private float[] meshVertices;
    /**
     * Set when a touch lands outside the quad, so the next touch inside starts a fresh stroke
     * instead of joining across the gap.
     */
    private boolean needNewStroke;
    private Paint paint;
    private Bitmap handleBitmap;
    private Bitmap rotateBitmap;
    private int handleRadius;
    private float strokeWidth;
    /**
     * Touch points are shifted up by this many pixels so the stroke lands above the finger.
     */
    private float handleOffset;
    private PointF touchPoint;

    public WarpPhotoItem() {
        alpha = 1.0F;
        leftHandleBounds = new RectF();
        topHandleBounds = new RectF();
        rightHandleBounds = new RectF();
        bottomHandleBounds = new RectF();
        topLeftBounds = new RectF();
        topRightBounds = new RectF();
        bottomRightBounds = new RectF();
        bottomLeftBounds = new RectF();
        dragging = false;
        scaling = false;
        roundHandles = false;
        mirrorSynced = false;
        frozen = false;
        matrix = new Matrix();
        strokes = new ArrayList();
        pendingStrokes = new ArrayList();
        originalPoints = new float[10];
        points = new float[10];
        transform = new Matrix();
        meshColumns = 5;
        meshRows = 5;
        // A 5 x 5 mesh has 6 x 6 = 36 grid vertices, stored as two floats each, the layout
        // drawBitmapMesh expects.
        meshPointCount = (this.meshRows + 1) * (this.meshColumns + 1);
        meshVertices = new float[meshPointCount * 2];
        paint = new Paint(3);
        paint.setColor(-13329665);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        handleRadius = DensityUtils.dpToPx(context, 6.0F);
        strokeWidth = 37.5F;
        handleOffset = DensityUtils.dpToPx(context, 25.0F);
        handleBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.v0);
        rotateBitmap = BitmapUtils.decodeResource(context.getResources(), R.drawable.wo);
    }

    // Places the left and right mesh edges along the quad sides, then fills each row in between.
    private void updateMeshVertices() {
        int index = 0;

        int column;
        for (column = 0; column < meshRows + 1; ++column) {
            for (int k = 0; k < meshColumns + 1; ++k) {
                if (index % (meshColumns + 1) == 0) {
                    index = (meshColumns + 1) * column;
                    // Row r of the left edge sits r/meshRows of the way from slot 0-1 to slot 6-7;
                    // for example, r = 2 places it at 40 percent. The modulo leaves r unchanged
                    // because r never exceeds meshRows. The index reassignment equals the running
                    // index, so it does not move the position.
                    meshVertices[index * 2] = points[0] + (points[6] - points[0]) / (float) meshRows * (float) (column % (meshRows + 1));
                    meshVertices[index * 2 + 1] = points[1] + (points[7] - points[1]) / (float) meshRows * (float) (column % (meshRows + 1));
                } else if (index % (meshColumns + 1) == meshColumns) {
                    index = (meshColumns + 1) * column + meshColumns;
                    // The right edge of the same row is interpolated from slot 2-3 to slot 4-5.
                    meshVertices[index * 2] = points[2] + (points[4] - points[2]) / (float) meshRows * (float) (column % (meshRows + 1));
                    meshVertices[index * 2 + 1] = points[3] + (points[5] - points[3]) / (float) meshRows * (float) (column % (meshRows + 1));
                }

                ++index;
            }
        }

        index = 0;
        float[] edge = new float[4];

        for (column = 0; column < meshRows + 1; ++column) {
            edge[0] = meshVertices[column * (meshColumns + 1) * 2];
            edge[1] = meshVertices[column * (meshColumns + 1) * 2 + 1];
            // (r+1)*meshColumns + r equals r*(meshColumns+1) + meshColumns, which is the
            // right-edge vertex of row r written by the first pass.
            edge[2] = meshVertices[((column + 1) * meshColumns + column) * 2];
            edge[3] = meshVertices[((column + 1) * meshColumns + column) * 2 + 1];

            for (int k = 0; k < meshColumns + 1; ++k) {
                // Interior vertex k of a row lies k/meshColumns along the segment between that
                // row's two edge vertices; the edge vertices themselves are kept.
                if (index % (meshColumns + 1) != 0 && index % (meshColumns + 1) != meshColumns) {
                    meshVertices[index * 2] = edge[0] + (edge[2] - edge[0]) / (float) meshColumns * (float) (k % (meshColumns + 1));
                    meshVertices[index * 2 + 1] = edge[1] + (edge[3] - edge[1]) / (float) meshColumns * (float) (k % (meshColumns + 1));
                }

                ++index;
            }
        }

    }

    /**
     * Maps all five source pairs through transform, then swaps left and right corners when the
     * mirror flag differs from mirrorSynced. The centre is then recomputed as the corner average,
     * overwriting the mapped fifth pair, and the mesh is rebuilt from the new corners.
     */
    private void updatePoints() {
        transform.mapPoints(points, originalPoints);
        if (mirrorSynced ^ mirrored) {
            float[] tempPoints = points.clone();
            points[0] = tempPoints[2];
            points[1] = tempPoints[3];
            points[2] = tempPoints[0];
            points[3] = tempPoints[1];
            points[4] = tempPoints[6];
            points[5] = tempPoints[7];
            points[6] = tempPoints[4];
            points[7] = tempPoints[5];
        }

        points[8] = (points[0] + points[2] + points[4] + points[6]) / 4.0F;
        points[9] = (points[1] + points[3] + points[5] + points[7]) / 4.0F;
        updateMeshVertices();
    }

    /**
     * Each handle rectangle is a handleBitmap-sized box centred on a corner or an edge midpoint.
     * The same RectF instance is refilled and returned on every call, so a caller holding an
     * earlier result sees it change.
     */
    public RectF topRightRect() {
        float x = points[2] - (float) handleBitmap.getWidth() / 2.0F;
        float y = points[3] - (float) handleBitmap.getHeight() / 2.0F;
        topRightBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return topRightBounds;
    }

    /**
     * Centred on the midpoint of slots 6-7 and 4-5, the spot where drawBorder draws its fourth
     * edge handle.
     */
    public RectF bottomHandleRect() {
        float x = (points[6] + points[4]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F;
        float y = (points[7] + points[5]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F;
        bottomHandleBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return bottomHandleBounds;
    }

    public RectF leftHandleRect() {
        float x = (points[6] + points[0]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F;
        float y = (points[7] + points[1]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F;
        leftHandleBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return leftHandleBounds;
    }

    public RectF rightHandleRect() {
        float x = (points[2] + points[4]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F;
        float y = (points[3] + points[5]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F;
        rightHandleBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return rightHandleBounds;
    }

    public RectF topHandleRect() {
        float x = (points[0] + points[2]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F;
        float y = (points[1] + points[3]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F;
        topHandleBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return topHandleBounds;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isScaling() {
        return scaling;
    }

    public boolean isRoundHandles() {
        return roundHandles;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Returns null when no stroke exists, and touchDown uses that to fall back to startStroke.
     */
    public StrokePath getLastStroke() {
        StrokePath lastStroke = null;
        if (strokes.size() > 0) {
            lastStroke = strokes.get(strokes.size() - 1);
        }

        return lastStroke;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Matrix getTransform() {
        return transform;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public boolean isInteractive() {
        return interactive && !disabled;
    }


    /**
     * Rebuilds transform so it maps originalPoints onto the current corners, then marks the
     * current mirror state as already included. Without that, later updatePoints calls would swap
     * the corners a second time.
     */
    public void resetTransform() {
        transform.setPolyToPoly(this.originalPoints, 0, this.points, 0, 4);
        mirrorSynced = mirrored;
        updateMeshVertices();
    }



    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        // The image is fetched by URI on every draw. An invalid bitmap skips the photo, but
        // strokes are still drawn.
        Bitmap image = BitmapLoader.loadBitmap(context, imageUri);
        if (BitmapUtils.isValid(image)) {
            // Alpha runs 0 to 1 and is scaled to 0 to 255; for example, 0.5 becomes 127.
            paint.setAlpha((int) (alpha * 255.0F));
            canvas.drawBitmapMesh(image, meshColumns, meshRows, meshVertices, 0, null, 0, paint);
        }

        for (StrokePath stroke : strokes) {
            // setMatrix replaces the canvas matrix with the stroke's own, so strokes ignore any
            // transform already on the canvas; the restore below brings the canvas back.
            canvas.setMatrix(stroke.getMatrix());
            drawStroke(canvas, stroke);
        }

        canvas.restore();
    }

    @Override
    public void drawBorder(Canvas canvas) {
        // The outline uses the shared paint at full opacity, and handles are hidden while dragging
        // or scaling. Round mode puts dots on the corners; otherwise handleBitmap is drawn at the
        // four edge midpoints that the left, top, right and bottom handle rectangles also use.
        if (showBorder) {
            canvas.save();
            canvas.setDrawFilter(drawFilter);
            paint.setAlpha(255);
            paint.setStrokeWidth(boundWidth);
            canvas.drawLine(points[0], points[1], points[2], points[3], paint);
            canvas.drawLine(points[2], points[3], points[4], points[5], paint);
            canvas.drawLine(points[4], points[5], points[6], points[7], paint);
            canvas.drawLine(points[6], points[7], points[0], points[1], paint);
            if (BitmapUtils.isValid(handleBitmap) && !dragging && !scaling) {
                if (roundHandles) {
                    canvas.drawCircle(points[0], points[1], (float) handleRadius, paint);
                    canvas.drawCircle(points[2], points[3], (float) handleRadius, paint);
                    canvas.drawCircle(points[4], points[5], (float) handleRadius, paint);
                    canvas.drawCircle(points[6], points[7], (float) handleRadius, paint);
                } else {
                    canvas.drawBitmap(handleBitmap, (points[6] + points[0]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F, (points[7] + points[1]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F, null);
                    canvas.drawBitmap(handleBitmap, (points[0] + points[2]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F, (points[1] + points[3]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F, null);
                    canvas.drawBitmap(handleBitmap, (points[2] + points[4]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F, (points[3] + points[5]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F, null);
                    canvas.drawBitmap(handleBitmap, (points[6] + points[4]) / 2.0F - (float) handleBitmap.getWidth() / 2.0F, (points[7] + points[5]) / 2.0F - (float) handleBitmap.getHeight() / 2.0F, null);
                }
            }

            canvas.restore();
        }
    }

    public void drawRotateHandle(Canvas canvas) {
        // touchPoint is set by touchDown, already shifted up by handleOffset, and cleared by
        // touchUp, so the icon shows only while a touch is active.
        if (touchPoint != null && BitmapUtils.isValid(rotateBitmap)) {
            paint.setAlpha(255);
            float x = touchPoint.x - (float) (rotateBitmap.getWidth() / 2);
            float y = touchPoint.y - (float) (rotateBitmap.getHeight() / 2);
            canvas.drawBitmap(rotateBitmap, x, y, paint);
        }

    }

    @Override
    public float getCenterX() {
        return points[8];
    }

    @Override
    public float getCenterY() {
        return points[9];
    }


    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public int getWidth() {
        // Built from originalPoints, so rotation and translation do not change the result, but
        // zoomScale, which scaleItem multiplies, does. The width is taken between slots 2-3 and
        // 4-5, the height between slots 0-1 and 2-3.
        float w = distance(originalPoints[2], originalPoints[3], originalPoints[4], originalPoints[5]);
        return (int) (w * zoomScale);
    }

    @Override
    public int getHeight() {
        float h = distance(originalPoints[0], originalPoints[1], originalPoints[2], originalPoints[3]);
        return (int) (h * zoomScale);
    }

    @Override
    public RectF getBoundsRect() {
        float x = getCenterX();
        float y = getCenterY();
        float w = Math.abs(points[2] - points[0]);
        float h = Math.abs(points[5] - points[3]);
        return new RectF(x - w / 2.0F, y - h / 2.0F, x + w / 2.0F, y + h / 2.0F);
    }

    @Override
    public boolean isEditable() {
        return editable && !frozen;
    }

    public RectF bottomLeftRect() {
        float x = points[6] - (float) handleBitmap.getWidth() / 2.0F;
        float y = points[7] - (float) handleBitmap.getHeight() / 2.0F;
        bottomLeftBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return bottomLeftBounds;
    }

    public RectF topLeftRect() {
        float x = points[0] - (float) handleBitmap.getWidth() / 2.0F;
        float y = points[1] - (float) handleBitmap.getHeight() / 2.0F;
        topLeftBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return topLeftBounds;
    }


    public RectF bottomRightRect() {
        float x = points[4] - (float) handleBitmap.getWidth() / 2.0F;
        float y = points[5] - (float) handleBitmap.getHeight() / 2.0F;
        bottomRightBounds.set(x, y, x + (float) handleBitmap.getWidth(), y + (float) handleBitmap.getHeight());
        return bottomRightBounds;
    }

    @Override
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        float[] tempPoints = this.points.clone();
        this.points[0] = tempPoints[2];
        this.points[1] = tempPoints[3];
        this.points[2] = tempPoints[0];
        this.points[3] = tempPoints[1];
        this.points[4] = tempPoints[6];
        this.points[5] = tempPoints[7];
        this.points[6] = tempPoints[4];
        this.points[7] = tempPoints[5];
        this.points[8] = (this.points[0] + this.points[2] + this.points[4] + this.points[6]) / 4.0F;
        this.points[9] = (this.points[1] + this.points[3] + this.points[5] + this.points[7]) / 4.0F;
        this.updateMeshVertices();

        for (StrokePath path : strokes) {
            path.getMatrix().postScale(-1.0F, 1.0F, getCenterX(), getCenterY());
        }

        for (StrokePath path : this.pendingStrokes) {
            path.getMatrix().postScale(-1.0F, 1.0F, getCenterX(), getCenterY());
        }

    }

    @Override
    public void drawInto(Bitmap result) {
        Trace.log("EffectTextItem/Save");
        int width = result.getWidth();
        int height = result.getHeight();
        Canvas canvas = new Canvas(result);
        float xOff = 0.0F;
        float yOff = 0.0F;
        Matrix saveMatrix = new Matrix();
        float baseRatio = (float) this.width / (float) this.height;
        float scale;
        if (width > height) {
            scale = (float) width / (float) this.width;
            saveMatrix.postScale(scale, scale, 0.0F, 0.0F);
            yOff = -((float) width / baseRatio - (float) height) / 2.0F;
        } else {
            scale = (float) height / (float) this.height;
            saveMatrix.postScale(scale, scale, 0.0F, 0.0F);
            xOff = -((float) height * baseRatio - (float) width) / 2.0F;
        }

        saveMatrix.postTranslate(xOff, yOff);
        // Drawing goes into an offscreen layer that is cleared first and merged into result by
        // restoreToCount.
        int saveSCId = canvas.saveLayer(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.concat(saveMatrix);
        canvas.setDrawFilter(drawFilter);
        Bitmap image = BitmapLoader.loadBitmap(context, imageUri);
        if (BitmapUtils.isValid(image)) {
            paint.setAlpha((int) (alpha * 255.0F));
            canvas.drawBitmapMesh(image, meshColumns, meshRows, meshVertices, 0, null, 0, paint);

            for (StrokePath stroke : strokes) {
                // setMatrix discards saveMatrix, so each stroke's matrix gets the same scale and
                // offset added directly. Strokes are drawn here only when the image loaded.
                Matrix strokeMatrix = new Matrix(stroke.getMatrix());
                strokeMatrix.postScale(scale, scale);
                strokeMatrix.postTranslate(xOff, yOff);
                canvas.setMatrix(strokeMatrix);
                drawStroke(canvas, stroke);
            }

            canvas.restoreToCount(saveSCId);
        } else {
            canvas.restoreToCount(saveSCId);
        }
    }

    @Override
    public PointF getCenter() {
        return new PointF(points[8], points[9]);
    }

    /**
     * Tests containment on the point shifted up by handleOffset. The new path gets a moveTo but no
     * recorded point, so drawStroke draws nothing for it until addPoint supplies points, and
     * touchUp discards it if it is still last and empty.
     */
    public void startStroke(float x, float y) {
        StrokePath newPath = new StrokePath(strokeWidth);
        if (containsPoint(x, y -= handleOffset)) {
            newPath.moveTo(x, y);
            strokes.add(newPath);
        }

    }


    /**
     * Every geometric change follows the same steps: post-apply to transform, rebuild points and
     * mesh, then apply the same operation to each stroke matrix, pending ones included. Unlike
     * scaleItem, this method allows separate x and y factors and leaves zoomScale unchanged.
     */
    public void scale(float x, float y, float centerX, float centerY) {
        transform.postScale(x, y, centerX, centerY);
        updatePoints();

        for (StrokePath stroke : strokes) {
            stroke.getMatrix().postScale(x, y, centerX, centerY);
        }

        for (StrokePath pendingStroke : pendingStrokes) {
            pendingStroke.getMatrix().postScale(x, y, centerX, centerY);
        }

    }

    public synchronized void touchDown(PointF point) {
        // The caller's PointF is shifted in place and kept as touchPoint.
        point.offset(0.0F, -handleOffset);
        touchPoint = point;
        if (containsPoint(point.x, point.y)) {
            // After a touch outside the quad, an empty stroke is appended so the next point starts
            // a separate curve rather than joining the previous one.
            if (needNewStroke) {
                StrokePath newPath = new StrokePath(strokeWidth);
                strokes.add(newPath);
            }

            if (getLastStroke() != null) {
                getLastStroke().addPoint(point);
            } else {
                // handleOffset is added back because startStroke subtracts it again, so the same
                // point is tested. This point is not recorded in the new stroke.
                startStroke(point.x, point.y + handleOffset);
            }

            needNewStroke = false;
        } else {
            needNewStroke = true;
        }

        if (!pendingStrokes.isEmpty()) {
            pendingStrokes.clear();
        }

    }

    @Override
    public void release() {
        // Only waits until no other holder of the shared item lock is inside it.
        synchronized (ItemLock.class) {
        }
    }

    public synchronized void touchUp(PointF point) {
        // Applies the same upward shift as touchDown. The end point is appended only if it is
        // inside the quad and the stroke already has points.
        point.offset(0.0F, -handleOffset);
        touchPoint = null;
        StrokePath lastStroke = this.getLastStroke();

        if (containsPoint(point.x, point.y) && lastStroke != null && lastStroke.getPointCount() > 0) {
            lastStroke.addPoint(point);
        }

        // Drops a trailing stroke that never got a point, such as one made only by startStroke.
        if (lastStroke != null && lastStroke.getPointCount() == 0) {
            strokes.remove(lastStroke);
        }

    }



    @Override
    public void rotateAround(float degrees, float x, float y) {
        transform.postRotate(degrees, x, y);
        updatePoints();

        for (StrokePath stroke : strokes) {
            stroke.getMatrix().postRotate(degrees, x, y);
        }

        for (StrokePath pendingStroke : pendingStrokes) {
            pendingStroke.getMatrix().postRotate(degrees, x, y);
        }

    }

    /**
     * A stroke path ends at the midpoint of its last two points, so filled circles of half the
     * stroke width cap the first point and that midpoint before the path is stroked. A
     * single-point stroke draws its circle, and its path is drawn while the paint is still in fill
     * style. A stroke with no points draws nothing.
     */
    private void drawStroke(Canvas canvas, StrokePath stroke) {
        ArrayList<PointF> strokePoints = stroke.getPoints();
        Paint strokePaint = stroke.getPaint();
        if (strokePoints.size() > 1) {
            PointF firstPoint = strokePoints.get(0);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(firstPoint.x, firstPoint.y, strokePaint.getStrokeWidth() / 2.0F, strokePaint);
            PointF lastPoint = strokePoints.get(strokePoints.size() - 1);
            PointF prevPoint = strokePoints.get(strokePoints.size() - 2);
            canvas.drawCircle((lastPoint.x + prevPoint.x) / 2.0F, (lastPoint.y + prevPoint.y) / 2.0F, strokePaint.getStrokeWidth() / 2.0F, strokePaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(stroke, strokePaint);
        } else if (strokePoints.size() == 1) {
            PointF firstPoint = strokePoints.get(0);
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(firstPoint.x, firstPoint.y, strokePaint.getStrokeWidth() / 2.0F, strokePaint);
            canvas.drawPath(stroke, strokePaint);
        }

    }

    @Override
    public void translate(float x, float y) {
        transform.postTranslate(x, y);
        updatePoints();

        for (StrokePath stroke : strokes) {
            stroke.getMatrix().postTranslate(x, y);
        }

        for (StrokePath pendingStroke : pendingStrokes) {
            pendingStroke.getMatrix().postTranslate(x, y);
        }

    }

    @Override
    public void scaleItem(float scale, float x, float y) {
        zoomScale *= scale;
        transform.postScale(scale, scale, x, y);
        updatePoints();

        for (StrokePath stroke : strokes) {
            stroke.getMatrix().postScale(scale, scale, x, y);
        }

        for (StrokePath pendingStroke : pendingStrokes) {
            pendingStroke.getMatrix().postScale(scale, scale, x, y);
        }

    }

    // Ray-casting point-in-polygon test over the four corners.
    @Override
    public boolean containsPoint(float x, float y) {
        float[] testPoints = new float[8];
        System.arraycopy(points, 0, testPoints, 0, 8);
        boolean res = false;

        // Edges run from slot 0-1 to 2-3, and so on to 6-7 back to 0-1; nextIndex wraps to 0 on
        // the last edge.
        for (int i = 0; i < testPoints.length - 1; i += 2) {
            int nextIndex = i + 2;
            if (i + 2 > testPoints.length - 2) {
                nextIndex = 0;
            }

            float edgeSX = testPoints[i];
            float edgeSY = testPoints[i + 1];
            float edgeEX = testPoints[nextIndex];
            float edgeEY = testPoints[nextIndex + 1];
            // A point exactly on a corner counts as inside.
            if (edgeSX == x && edgeSY == y || edgeEX == x && edgeEY == y) {
                return true;
            }

            // The half-open test counts a vertex lying exactly at height y for only one of its two
            // edges. It also skips horizontal edges, so the division below never has a zero
            // denominator.
            if (edgeSY < y && edgeEY >= y || edgeSY >= y && edgeEY < y) {
                float xInter = (y - edgeSY) * (edgeEX - edgeSX) / (edgeEY - edgeSY) + edgeSX;
                if (xInter == x) {
                    return true;
                }

                // Each crossing to the right of the point flips res, so an odd count means inside.
                // For example, with the square (0,0), (10,0), (10,10), (0,10) and the point (5,5),
                // only the edge at x = 10 crosses to the right, so res ends true.
                if (xInter > x) {
                    res = !res;
                }
            }
        }

        return res;
    }
}
