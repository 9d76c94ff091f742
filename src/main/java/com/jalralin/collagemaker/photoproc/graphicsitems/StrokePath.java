/*
 * Holds one smoothed freehand stroke. Each accepted touch point extends the path with a quadratic
 * curve, and the stroke also keeps its point list, its own matrix and a soft-edged round paint.
 * WarpPhotoItem adds touches through addPoint, moves strokes by editing getMatrix, and reads
 * getPoints and getPaint to draw end caps and the path.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.BlurMaskFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

public class StrokePath extends Path {
    private Paint strokePaint; private ArrayList<PointF> points; private Matrix matrix; private PointF lastPoint;

    public StrokePath(float size) {
        new RectF();
        lastPoint = null;
        strokePaint = new Paint();
        matrix = new Matrix();
        points = new ArrayList();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(size);
        strokePaint.setColor(0);
        strokePaint.setPathEffect(new CornerPathEffect(10.0F));
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        strokePaint.setXfermode(mode);
        // The blur radius is half the stroke width; for example, a width of 37.5 gives an 18.75
        // soft edge.
        BlurMaskFilter filter = new BlurMaskFilter(size / 2.0F, BlurMaskFilter.Blur.NORMAL);
        strokePaint.setMaskFilter(filter);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return strokePaint;
    }

    public ArrayList<PointF> getPoints() {
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    /**
     * The first point only moves the pen. Each later point adds a curve whose control is the
     * previous point and whose end is halfway to the new one, so the path always stops at the
     * midpoint of its last two points. For example, last (0,0) and new (10,4) give
     * quadTo(0,0,5,2). A point equal to the last one is dropped.
     */
    public synchronized void addPoint(PointF point) {
        if (points.size() == 0) {
            lastPoint = point;
            moveTo(lastPoint.x, lastPoint.y);
            points.add(point);
        } else {
            float dx = Math.abs(point.x - lastPoint.x);
            float dy = Math.abs(point.y - lastPoint.y);
            if (dx > 0.0F || dy > 0.0F) {
                quadTo(lastPoint.x, lastPoint.y, (point.x + lastPoint.x) / 2.0F, (point.y + lastPoint.y) / 2.0F);
                points.add(point);
                lastPoint = point;
            }

        }
    }
}
