/*
 * Filters drag deltas per axis (0 for x, 1 for y) through a small state machine. While free, the
 * delta passes through. Near the centre line, the item is moved exactly onto it and the axis
 * becomes snapped. While snapped, deltas are held back and summed, and once the sum reaches
 * releaseDistance it is paid out at once. reset clears both axes for a new drag.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Pulls a dragged item's centre onto its container's centre line when it comes within
 * snapDistance, and holds it there until the drag gathered since has gone past releaseDistance.
 */
public class SnapHelper {
    private final int snapDistance;
    private final int releaseDistance;
    private final boolean[] snapped = new boolean[2];
    private final float[] held = new float[2];

    public SnapHelper(int snapDistance, int releaseDistance) {
        this.snapDistance = snapDistance;
        this.releaseDistance = releaseDistance;
    }

    /**
     * The offset to apply instead of (dx, dy) to an item at rect inside bounds.
     */
    public PointF snap(float dx, float dy, RectF bounds, RectF rect) {
        return new PointF(snapAxis(0, dx, rect.centerX(), bounds.centerX()),
                snapAxis(1, dy, rect.centerY(), bounds.centerY()));
    }

    private float snapAxis(int axis, float delta, float center, float target) {
        if (snapped[axis]) {
            held[axis] += delta;
            if (Math.abs(held[axis]) < releaseDistance) {
                return 0;
            }
            snapped[axis] = false;
            // Example: releaseDistance 20 and deltas 8, 8, 6. The first two return 0 (sum 16); the
            // third makes 22 and returns all 22 in one step.
            delta = held[axis];
            held[axis] = 0;
            return delta;
        }
        // An item already exactly centred does not snap again. Example: snapDistance 10, center
        // 100, target 120. A delta of 5 leaves it 15 away, so 5 passes; a delta of 12 leaves it 8
        // away, so 20 is returned instead.
        if (center != target && Math.abs(center + delta - target) < snapDistance) {
            snapped[axis] = true;
            held[axis] = 0;
            return target - center;
        }
        return delta;
    }

    public boolean isSnappedX() {
        return snapped[0];
    }

    public boolean isSnappedY() {
        return snapped[1];
    }

    public void reset() {
        snapped[0] = snapped[1] = false;
        held[0] = held[1] = 0;
    }
}
