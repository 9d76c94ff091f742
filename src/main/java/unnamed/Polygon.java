/*
 * Builds a polygon point by point, drawing each point into the inherited Path as it comes, while a
 * parallel list of points answers bounds, center, rectangle and containment queries. adjust
 * rewrites both: it may move the stored corners inwards, then rebuilds the path from scratch with
 * optional rounded corners, so later queries see the inset corners but never the rounding. Points
 * are kept by reference, so changing a PointF after adding it changes the queries but not the path
 * already drawn.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon in a canvas of the given size, kept both as its corner points (for bounds and
 * hit tests) and as a drawable path.
 */
public class Polygon extends Path {
    /**
     * The canvas size is used only to tell which edges lie on the canvas border.
     */
    private final float canvasWidth;
    private final float canvasHeight;
    /**
     * Corners in the order they were added; each consecutive pair, plus last back to first, forms
     * an edge.
     */
    private final List<PointF> points = new ArrayList<>();

    public Polygon(float width, float height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public void addPoint(PointF point) {
        // The first point starts the subpath; addPoint never closes it, only adjust does.
        if (points.isEmpty()) {
            moveTo(point.x, point.y);
        } else {
            lineTo(point.x, point.y);
        }
        points.add(point);
    }

    /**
     * A new rect each call.
     */
    public RectF getBounds() {
        // With no points the rect stays at its zero default, so getCenter then gives (0, 0).
        RectF bounds = new RectF();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            // Seeding with the first point, rather than unioning into the zero rect, keeps the
            // origin out of the bounds.
            if (i == 0) {
                bounds.set(p.x, p.y, p.x, p.y);
            } else {
                bounds.union(p.x, p.y);
            }
        }
        return bounds;
    }

    public PointF getCenter() {
        RectF bounds = getBounds();
        return new PointF(bounds.centerX(), bounds.centerY());
    }

    /**
     * True for an axis-aligned rectangle.
     */
    public boolean isRegular() {
        // Four corners, each on a corner of the bounds: (0,0),(10,0),(10,5),(0,5) passes, while a
        // rhombus fails because its corners lie mid-edge.
        if (points.size() != 4) {
            return false;
        }
        RectF bounds = getBounds();
        for (PointF p : points) {
            if ((p.x != bounds.left && p.x != bounds.right) || (p.y != bounds.top && p.y != bounds.bottom)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the edges inwards by inset (edges lying on the canvas border only when
     * insetCanvasEdges) and rounds the corners with the given radius.
     */
    public void adjust(float inset, float radius, boolean insetCanvasEdges) {
        int n = points.size();
        // With fewer than three corners, both the points and the path are left unchanged.
        if (n < 3) {
            return;
        }
        if (inset != 0) {
            // The sign of the area tells which side of each edge is inside.
            float area = 0;
            for (int i = 0; i < n; i++) {
                PointF a = points.get(i);
                PointF b = points.get((i + 1) % n);
                // Shoelace sum, twice the signed area: for (0,0),(10,0),(10,10) it is 0 + 100 + 0
                // = 100, which is positive, so side is 1.
                area += a.x * b.y - b.x * a.y;
            }
            float side = area > 0 ? 1 : -1;
            List<PointF[]> edges = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                PointF a = points.get(i);
                PointF b = points.get((i + 1) % n);
                float length = (float) Math.hypot(b.x - a.x, b.y - a.y);
                // An edge with both ends on the same canvas border keeps its place unless
                // insetCanvasEdges is set, so a full-canvas rectangle shrinks only on its inner
                // edges.
                float d = insetCanvasEdges || !onCanvasEdge(a, b) ? inset : 0;
                // (nx, ny) is the edge direction turned a quarter turn, scaled to length d and
                // flipped by side so it points inward: edge (0,0)->(10,0) with side 1 and d 2
                // gives (0, 2).
                float nx = -(b.y - a.y) / length * d * side;
                float ny = (b.x - a.x) / length * d * side;
                edges.add(new PointF[]{new PointF(a.x + nx, a.y + ny), new PointF(b.x + nx, b.y + ny)});
            }
            // Each new corner i is where the shifted edge ending at it (i-1) meets the shifted
            // edge starting at it (i), so the corner count stays n.
            List<PointF> inner = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                PointF[] prev = edges.get((i + n - 1) % n);
                PointF[] next = edges.get(i);
                inner.add(intersect(prev[0], prev[1], next[0], next[1]));
            }
            // Corners are replaced, so a second call insets again from the already inset shape.
            points.clear();
            points.addAll(inner);
        }
        // rewind drops the path drawn by addPoint or by an earlier adjust before it is redrawn
        // from the corners.
        rewind();
        for (int i = 0; i < n; i++) {
            PointF p = points.get(i);
            if (radius <= 0) {
                if (i == 0) {
                    moveTo(p.x, p.y);
                } else {
                    lineTo(p.x, p.y);
                }
                continue;
            }
            // With a radius each corner is cut: the path runs to a point radius before the corner,
            // then draws a quadratic curve, with the corner as control point, to a point radius
            // after it.
            PointF before = toward(p, points.get((i + n - 1) % n), radius);
            PointF after = toward(p, points.get((i + 1) % n), radius);
            if (i == 0) {
                moveTo(before.x, before.y);
            } else {
                lineTo(before.x, before.y);
            }
            quadTo(p.x, p.y, after.x, after.y);
        }
        // close joins the end of the last curve back to the first cut point, or to the first
        // corner when there is no radius.
        close();
    }

    private boolean onCanvasEdge(PointF a, PointF b) {
        // Uses exact float equality: an edge counts only when both of its ends sit exactly on the
        // same border line.
        return (a.x == 0 && b.x == 0) || (a.y == 0 && b.y == 0)
                || (a.x == canvasWidth && b.x == canvasWidth) || (a.y == canvasHeight && b.y == canvasHeight);
    }

    private static PointF intersect(PointF a1, PointF a2, PointF b1, PointF b2) {
        // d is the cross product of the two directions; zero means parallel lines, so the end of
        // the first edge is used, which for collinear edges shifted by the same amount is the
        // shifted corner.
        float d = (a1.x - a2.x) * (b1.y - b2.y) - (a1.y - a2.y) * (b1.x - b2.x);
        if (d == 0) {
            return new PointF(a2.x, a2.y);
        }
        // t is measured along the infinite line through a1 and a2, so the result may lie outside
        // the segment's ends.
        float t = ((a1.x - b1.x) * (b1.y - b2.y) - (a1.y - b1.y) * (b1.x - b2.x)) / d;
        return new PointF(a1.x + t * (a2.x - a1.x), a1.y + t * (a2.y - a1.y));
    }

    /**
     * The point at most distance from p towards q, and no further than half way.
     */
    private static PointF toward(PointF p, PointF q, float distance) {
        float length = (float) Math.hypot(q.x - p.x, q.y - p.y);
        // Capping at half the edge keeps the cuts of neighbouring corners from crossing: with
        // radius 8 on an edge of 10, each corner cuts 5. A zero-length edge returns p itself.
        float t = length == 0 ? 0 : Math.min(distance, length / 2) / length;
        return new PointF(p.x + (q.x - p.x) * t, p.y + (q.y - p.y) * t);
    }

    /**
     * Ray casting over the corner points.
     */
    public boolean contains(PointF point) {
        boolean inside = false;
        int n = points.size();
        // j trails i by one and wraps around, so every edge is visited, including last to first;
        // with no points the answer is false.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            PointF a = points.get(i);
            PointF b = points.get(j);
            // Counts crossings of a rightward ray from the point. The half-open y test skips
            // horizontal edges, so the division never sees b.y == a.y, and it counts a shared
            // vertex once. The rounding added by adjust is ignored.
            if ((a.y > point.y) != (b.y > point.y)
                    && point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
