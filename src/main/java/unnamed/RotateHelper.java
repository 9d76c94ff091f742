package unnamed;

import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;

/**
 * Holds a turning item at a quarter turn (0, 90, 180, 270 degrees) when it comes within
 * SNAP_DEGREES of one, until the turn gathered since goes past RELEASE_DEGREES.
 */
public class RotateHelper {
    private static final float SNAP_DEGREES = 5.0F;
    private static final float RELEASE_DEGREES = 10.0F;
    private boolean snapped;
    /**
     * The turn gathered while snapped; it is reset both on snapping and on release.
     */
    private float held;

    /**
     * The turn to apply instead of delta to the item.
     */
    public float adjustAngle(BaseItem item, float delta) {
        float current = item.getRotation();
        if (snapped) {
            held += delta;
            if (Math.abs(held) < RELEASE_DEGREES) {
                return 0;
            }
            snapped = false;
            // On release the whole gathered turn is applied at once: steps of 4, 4 and 3 return 0,
            // 0 and then 11.
            delta = held;
            held = 0;
            return delta;
        }
        float target = current + delta;
        // With current 87 and delta 1, the target is 88 and the nearest quarter is 90, 2 away,
        // which is under 5, so 3 is returned and the item lands on 90.
        float quarter = Math.round(target / 90.0F) * 90.0F;
        // Skipping an item that already sits on the quarter lets it turn away freely instead of
        // snapping back on every step.
        if (Math.abs(target - quarter) < SNAP_DEGREES && Math.abs(current - quarter) >= 0.01F) {
            snapped = true;
            held = 0;
            return quarter - current;
        }
        return delta;
    }

    public boolean isSnapped() {
        return snapped;
    }
}
