/*
 * Holds the shape of one grid cell: corner points given as percentages of the canvas are turned on
 * each shape update into a pixel polygon scaled to the canvas, then passed through Polygon.adjust
 * with a margin and a corner radius. The accessors expose that pixel polygon, its bounds and
 * centre, and a point test, while createPolygon builds the same shape for another size.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.Polygon;
import unnamed.StringUtils;

public class ViewPort {
    private float canvasHeight;
    private float canvasWidth;
    private float cornerRatio;
    /**
     * Margin in pixels from the last buildAdjustedPolygon call, including calls made by
     * createPolygon and clone.
     */
    private float dValue;
    /**
     * Bounds of the raw percentage points, not of the pixel polygon; getBoundsRect returns the
     * polygon's bounds.
     */
    private RectF mBounds;
    private boolean mIsIrregular;
    private List<PointF> mPoints;
    private Polygon mPolygon;
    /**
     * Margin as a percentage of the canvas size.
     */
    private float scaleD;
    private float offsetX;
    private float offsetY;

    public ViewPort() {
        mPoints = new ArrayList<>();
        mIsIrregular = false;
        scaleD = 0.0f;
        cornerRatio = 0.0f;
    }

    public ViewPort(List<PointF> points, float width, float height, float piece, float corner, float offX, float offY) {
        mPoints = new ArrayList<>();
        mIsIrregular = false;
        scaleD = 0.0f;
        cornerRatio = 0.0f;
        updateShape(points, width, height, piece, corner, offX, offY);
    }

    /**
     * Replaces points and sizes, then rebuilds the bounds and polygon; the path is closed back to
     * the first point.
     */
    private void updateShape(List<PointF> points, float width, float height, float piece, float corner, float offX, float offY) {
        mPoints.clear();
        mPoints.addAll(points);
        canvasWidth = width;
        canvasHeight = height;
        offsetX = offX;
        offsetY = offY;
        scaleD = piece;
        cornerRatio = corner;
        Path path = new Path();
        RectF rect = new RectF();
        for (int i = 0; i < mPoints.size(); i++) {
            PointF point = mPoints.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.close();
        path.computeBounds(rect, true);
        mBounds = rect;
        mPolygon = buildAdjustedPolygon(canvasWidth, canvasHeight, scaleD, cornerRatio);
        mIsIrregular = !mPolygon.isRegular();

        Logger2.debug("ViewPort", StringUtils.createBuilder("mIsIrregular=").append(mIsIrregular).toString());
        Logger2.debug("ViewPort", "[mCanvasWidth, mCanvasHeight]=[" + canvasWidth + ", " + canvasHeight + "], getBounds=" + mPolygon.getBounds());
    }

    public void setShape(List<PointF> points, float width, float height, float piece, float corner, float offX, float offY) {
        updateShape(points, width, height, piece, corner, offX, offY);
    }

    @Override
    protected Object clone() {
        // The polygon is rebuilt for the copy instead of shared, so adjusting one does not change
        // the other.
        ViewPort cloneViewPort = new ViewPort();
        cloneViewPort.mPoints = new ArrayList<>(mPoints);
        cloneViewPort.mBounds = new RectF(mBounds);
        cloneViewPort.canvasWidth = canvasWidth;
        cloneViewPort.canvasHeight = canvasHeight;
        cloneViewPort.offsetX = offsetX;
        cloneViewPort.offsetY = offsetY;
        cloneViewPort.scaleD = scaleD;
        cloneViewPort.mPolygon = buildAdjustedPolygon(canvasWidth, canvasHeight, scaleD, cornerRatio);
        return cloneViewPort;
    }

    public RectF getBoundsRect() {
        return mPolygon.getBounds();
    }

    public float getScaleD() {
        return scaleD;
    }

    public RectF getPathBounds() {
        return mPolygon.getBounds();
    }

    /**
     * Builds the shape for another size without replacing the stored polygon, though it overwrites
     * dValue.
     */
    public Polygon createPolygon(float width, float height) {
        return buildAdjustedPolygon(width, height, scaleD, cornerRatio);
    }

    public Path getPath() {
        return mPolygon;
    }

    /**
     * Returns copies so callers cannot change the stored points.
     */
    public List<PointF> getPoints() {
        List<PointF> list = new ArrayList<>();
        for (PointF point : mPoints) {
            list.add(new PointF(point.x, point.y));
        }
        return list;
    }

    public PointF getPolygonCenter() {
        return mPolygon.getCenter();
    }

    // Points are stored as percentages of the canvas size
    private Polygon buildAdjustedPolygon(float width, float height, float piece, float corner) {
        Polygon polygon = new Polygon(width, height);
        float maxWidth = width;
        float maxHeight = height;
        for (int i = 0; i < mPoints.size(); i++) {
            PointF point = mPoints.get(i);
            float left = (maxWidth * point.x) / 100.0f;
            float top = (maxHeight * point.y) / 100.0f;
            PointF newPoint = new PointF(left, top);
            polygon.addPoint(newPoint);
        }
        polygon.close();
        // The margin uses the smaller side: width 1000, height 800 and piece 2 give min(20, 16) =
        // 16 pixels.
        float delta = Math.min((maxWidth * piece) / 100.0f, (piece * maxHeight) / 100.0f);
        dValue = delta;

        Logger2.debug("ViewPort", StringUtils.createBuilder("adjustPolygon d=").append(dValue).toString());
        RectF bodersRect = polygon.getBounds();
        // The corner radius is half of corner times the smaller bound side: bounds 500×400 and
        // corner 0.2 give 400 × 0.2 / 2 = 40.
        float innerRadius = Math.min(bodersRect.width(), bodersRect.height()) * corner;
        innerRadius /= 2.0f;
        Logger2.debug("ViewPort", "adjustPolygon r=" + innerRadius);
        polygon.adjust(dValue, innerRadius, false);
        return polygon;
    }

    /**
     * False when no shape has been set, as after the no-argument constructor.
     */
    public boolean containsPoint(PointF point) {
        return mPolygon != null && mPolygon.contains(point);
    }
}
