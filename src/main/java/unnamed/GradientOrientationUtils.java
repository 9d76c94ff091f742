/*
 * Rotates a gradient orientation by an angle. It maps the orientation to a start angle in
 * 45-degree steps, adds the rotation, wraps the sum once past 360, and maps the sum back to an
 * orientation.
 */
package unnamed;

import android.graphics.drawable.GradientDrawable.Orientation;

public class GradientOrientationUtils {

    public static Orientation rotateOrientation(Orientation orientation, float angle) {
        float startAngle;
        switch (orientation) {
            case TL_BR:
                startAngle = 315.0f;
                break;
            case BL_TR:
                startAngle = 225.0f;
                break;
            case BOTTOM_TOP:
                startAngle = 180.0f;
                break;
            case BR_TL:
                startAngle = 135.0f;
                break;
            case RIGHT_LEFT:
                startAngle = 90.0f;
                break;
            case TR_BL:
                startAngle = 45.0f;
                break;
            case LEFT_RIGHT:
                startAngle = 270.0f;
                break;
            // Only TOP_BOTTOM is left to reach this branch, so it starts at 0 degrees.
            default:
                startAngle = 0.0f;
                break;
        }

        float angle1 = startAngle + angle;

        // A single subtraction is done, so only sums below 720 end up in range, and negative sums
        // stay negative. Example: TL_BR (315) rotated by 90 gives 405, which wraps to 45 and
        // returns TR_BL.
        if (angle1 >= 360.0f) {
            angle1 -= 360.0f;
        }

        // The float comparisons are exact, so only multiples of 45 match. A sum such as 30 falls
        // through every branch and the input orientation is returned unchanged.
        if (angle1 == 0.0f) {
            return Orientation.TOP_BOTTOM;
        } else if (angle1 == 45.0f) {
            return Orientation.TR_BL;
        } else if (angle1 == 90.0f) {
            return Orientation.RIGHT_LEFT;
        } else if (angle1 == 135.0f) {
            return Orientation.BR_TL;
        } else if (angle1 == 180.0f) {
            return Orientation.BOTTOM_TOP;
        } else if (angle1 == 225.0f) {
            return Orientation.BL_TR;
        } else if (angle1 == 270.0f) {
            return Orientation.LEFT_RIGHT;
        } else if (angle1 == 315.0f) {
            return Orientation.TL_BR;
        }
        return orientation;
    }

}
