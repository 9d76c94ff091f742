/*
 * Path that turns a sequence of touch points into a smoothed freehand stroke made of quadratic
 * curves.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

public class SmoothPath extends Path {

	protected float strokeWidth=12;
	protected ArrayList<PointF> points = new ArrayList<PointF>();
	protected Matrix matrix;
	protected PointF lastPoint=null;
    protected Context context;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public SmoothPath(Context context) {
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        matrix = new Matrix();
    }

    /**
     * Synchronized so that points added from another thread cannot interleave between the list
     * update and the path update.
     */
    public synchronized void addPoint(PointF p) {
		if (points.size() == 0) {
			lastPoint = p;
			moveTo(lastPoint.x, lastPoint.y);
			points.add(p);
		} else {
			float dx = Math.abs(p.x - lastPoint.x);
			float dy = Math.abs(p.y - lastPoint.y);
			if (dx > 0 || dy > 0) {
				// The curve's control point is the previous point and it ends at the midpoint to
				// the new one. From (0,0) to (10,4) the curve ends at (5,2), so the stroke runs
				// through midpoints and stays short of the latest point. A point equal to the
				// previous one is skipped.
				this.quadTo(lastPoint.x, lastPoint.y, (p.x + lastPoint.x) / 2f, (p.y + lastPoint.y) / 2f);
				points.add(p);
				lastPoint = p;
			}
		}
	}
}
