/*
 * Base for items placed on the editor canvas, each keeping one transform. The move, turn and zoom
 * methods post their change onto matrix and then map boundPoints into mappedPoints, so sizes,
 * centre, bounds and hit tests can read the placed corners without touching the matrix. The scale
 * and rotation fields are kept in step with the matrix only by scale and rotateAround; the other
 * transforms leave them as they are. saveToBundle copies the current state into bundle under fixed
 * keys.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;

import com.jalralin.collagemaker.CollageMakerApplication;

/**
 * An item on the editor canvas. boundPoints holds the item's corners in its own space as x,y pairs
 * (top-left, top-right, bottom-right, bottom-left) and the centre at 8-9; matrix places them on
 * the canvas, and mappedPoints holds the placed result. Every transform below updates matrix and
 * mappedPoints together.
 */
public abstract class BaseItem {
    protected Context context = CollageMakerApplication.getAppContext();
    /**
     * Holds the state that saveToBundle writes.
     */
    protected Bundle bundle = new Bundle();
    protected Matrix matrix = new Matrix();
    protected float[] boundPoints = new float[10];
    protected float[] mappedPoints = new float[10];
    /**
     * Size of the area the item is laid out in (the canvas), not of the item itself.
     */
    protected int width;
    protected int height;
    /**
     * The item's zoom, multiplied by each pinch; 1 is the size it was laid out at.
     */
    protected double scale = 1.0;
    protected float minScale = 0.1F;
    protected double baseScale;
    protected double fitScale;
    /**
     * Degrees in [0, 360).
     */
    protected float rotation;
    protected float zoomScale = 1.0F;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    protected boolean mirrored;
    public boolean selected;
    public boolean visible = true;
    protected boolean stickerVisible = true;
    protected boolean enabled = true;
    protected boolean interactive = true;
    protected boolean editable = true;
    protected boolean showBorder = true;
    protected boolean hasTimeRange = true;
    /**
     * Set by setDirty, and by refresh unless it is told not to.
     */
    protected boolean dirty;
    /**
     * -1 until the item's content has been loaded, 0 afterwards.
     */
    protected int initState = -1;

    public abstract void draw(Canvas canvas);

    /**
     * Draws the item into the saved picture, whose size may differ from the canvas.
     */
    public abstract void drawInto(Bitmap bitmap);

    public void drawBorder(Canvas canvas) {
    }

    /**
     * Prepares the content for a save at the given size. 0 means ready.
     */
    public int loadFilteredBitmap(int width, int height) {
        return 0;
    }

    public void releaseResources() {
    }

    public void release() {
        releaseResources();
    }

    public void saveToBundle() {
        float[] values = new float[9];
        matrix.getValues(values);
        bundle.putFloatArray("Matrix", values);
        // A copy, so later changes to boundPoints do not alter the saved array.
        bundle.putFloatArray("BoundPoints", boundPoints.clone());
        bundle.putInt("LayoutWidth", width);
        bundle.putInt("LayoutHeight", height);
        bundle.putDouble("Scale", scale);
        bundle.putFloat("Rotation", rotation);
        bundle.putBoolean("FlipHorizontal", flipHorizontal);
        bundle.putBoolean("FlipVertical", flipVertical);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isVisible() {
        // Hidden when either visible or stickerVisible is false.
        return visible && stickerVisible;
    }

    public boolean isDrawable() {
        return isVisible();
    }

    public boolean isActiveAt(long time) {
        return true;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditing(boolean editing) {
        editable = editing;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isFlipX() {
        return flipHorizontal;
    }

    public void setFlipX(boolean flip) {
        flipHorizontal = flip;
    }

    public boolean isFlipY() {
        return flipVertical;
    }

    public void setFlipY(boolean flip) {
        flipVertical = flip;
    }

    public boolean isFlipped() {
        return mirrored;
    }

    public void setFlipped(boolean flipped) {
        // Same as setMirrored, which also sets flipHorizontal.
        setMirrored(flipped);
    }

    /**
     * Mirrors the item left to right where it is drawn.
     */
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        // setFlipX, by contrast, leaves mirrored as it is, so isFlipX and isFlipped can differ.
        flipHorizontal = mirrored;
    }

    public float getScale() {
        return (float) scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public float getMinScale() {
        return minScale;
    }

    public double getFitScale() {
        return fitScale;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Adds to the item's angle only; the matrix is turned by rotateAround.
     */
    public void rotate(float degrees) {
        // Adds, then wraps into [0, 360): 350 + 20 gives 10, and 10 - 30 gives -20, which the
        // second step (+360, then % 360) turns into 340.
        rotation = ((rotation + degrees) % 360 + 360) % 360;
    }

    public void rotateAround(float degrees, float px, float py) {
        // The matrix turns first and the points follow, so getCenter and the bounds already
        // reflect the turn.
        matrix.postRotate(degrees, px, py);
        matrix.mapPoints(mappedPoints, boundPoints);
        rotate(degrees);
    }

    public void rotateItem(float degrees) {
        // Turns about the placed centre, so the item spins in place.
        rotateAround(degrees, getCenterX(), getCenterY());
    }

    public void translate(float dx, float dy) {
        // Moves only the matrix; the scale and rotation fields stay as they are.
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(mappedPoints, boundPoints);
    }

    public void scaleItem(float factor, float px, float py) {
        // Leaves the scale field alone, so getScale does not follow this zoom.
        matrix.postScale(factor, factor, px, py);
        matrix.mapPoints(mappedPoints, boundPoints);
    }

    /**
     * scaleItem that also keeps getScale in step.
     */
    public void scale(float factor, float px, float py) {
        setScale(scale * factor);
        scaleItem(factor, px, py);
    }

    public void scaleAround(float sx, float sy, float px, float py) {
        // Zooms each axis separately and leaves the scale field unchanged.
        matrix.postScale(sx, sy, px, py);
        matrix.mapPoints(mappedPoints, boundPoints);
    }

    /**
     * Brings mappedPoints in step with a matrix changed from outside.
     */
    public void resetMatrix() {
        matrix.mapPoints(mappedPoints, boundPoints);
    }

    public void refresh() {
        refresh(true);
    }

    public void refresh(boolean markDirty) {
        matrix.mapPoints(mappedPoints, boundPoints);
        if (markDirty) {
            // Passing false brings the points in step without marking the item as changed.
            dirty = true;
        }
    }

    public float getCenterX() {
        // Indices 8-9 hold the placed centre, kept current by every transform above.
        return mappedPoints[8];
    }

    public float getCenterY() {
        return mappedPoints[9];
    }

    public PointF getCenter() {
        return new PointF(getCenterX(), getCenterY());
    }

    public float getPivotX() {
        return getCenterX();
    }

    public float getPivotY() {
        return getCenterY();
    }

    /**
     * Length of the placed top edge.
     */
    public int getWidth() {
        // Truncated to a whole number, so 149.9 gives 149.
        return (int) distance(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3]);
    }

    /**
     * Length of the placed right edge.
     */
    public int getHeight() {
        return (int) distance(mappedPoints[2], mappedPoints[3], mappedPoints[4], mappedPoints[5]);
    }

    /**
     * Placed size over own size, measured along the top edge.
     */
    public float getScaleRatio() {
        // For an own top edge of 200 placed at 300 this gives 1.5; an item with no own width gives
        // Infinity or NaN, not an exception.
        return distance(mappedPoints[0], mappedPoints[1], mappedPoints[2], mappedPoints[3])
                / distance(boundPoints[0], boundPoints[1], boundPoints[2], boundPoints[3]);
    }

    /**
     * The box around the placed corners.
     */
    public RectF getBoundsRect() {
        // Starts as an empty box at the first corner and grows over the other three, leaving out
        // the centre at 8-9. The box is axis-aligned, so for a square of side 100 turned 45
        // degrees it is about 141 on each side.
        RectF rect = new RectF(mappedPoints[0], mappedPoints[1], mappedPoints[0], mappedPoints[1]);
        for (int i = 2; i < 8; i += 2) {
            rect.union(mappedPoints[i], mappedPoints[i + 1]);
        }
        return rect;
    }

    public RectF getBounds() {
        return getBoundsRect();
    }

    public RectF getMappedRect() {
        return getBoundsRect();
    }

    public boolean containsPoint(float x, float y) {
        float[] points = new float[10];
        // Maps into a fresh array, so the test follows the current matrix even when mappedPoints
        // lags behind, and mappedPoints is left untouched.
        matrix.mapPoints(points, boundPoints);
        if (isDegenerate(points)) {
            // An item with no area, such as one zoomed to zero, is never hit.
            return false;
        }
        PointF p = new PointF(x, y);
        // The point is inside when it lies on the inner side of all four edges, going round the
        // corners in order; a point on an edge counts as inside.
        return isOnSameSide(new PointF(points[0], points[1]), new PointF(points[2], points[3]), p)
                && isOnSameSide(new PointF(points[2], points[3]), new PointF(points[4], points[5]), p)
                && isOnSameSide(new PointF(points[4], points[5]), new PointF(points[6], points[7]), p)
                && isOnSameSide(new PointF(points[6], points[7]), new PointF(points[0], points[1]), p);
    }

    /**
     * True when p lies on the inner side of the edge from a to b, or on it, for corners in
     * clockwise screen order.
     */
    protected boolean isOnSameSide(PointF a, PointF b, PointF p) {
        // Uses the sign of the cross product of edge and point. For a = (0, 0), b = (10, 0) and p
        // = (5, 5), which is below the top edge on screen, it is 10 * 5 - 0 * 5 = 50, so p is
        // inside.
        return (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x) >= 0;
    }

    /**
     * True when the four corners enclose no area.
     */
    protected boolean isDegenerate(float[] points) {
        float area = 0;
        for (int i = 0; i < 8; i += 2) {
            int j = (i + 2) % 8;
            // The shoelace sum, which is twice the signed area. The test is exact, so only corners
            // on one line give 0, and a nearly flat item still counts as having area.
            area += points[i] * points[j + 1] - points[j] * points[i + 1];
        }
        return area == 0;
    }

    protected float distance(float x1, float y1, float x2, float y2) {
        // Straight-line distance; hypot avoids overflow when squaring.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
