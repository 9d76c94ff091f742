package unnamed;

/**
 * What ItemView asks of its screen while the photo is moved or scaled.
 */
public interface OperationListener {
    /**
     * Hides the vertical and the horizontal alignment line when the matching flag is true.
     */
    void updateAlignLines(boolean hideVertical, boolean hideHorizontal);

    /**
     * True when a drag of the photo snaps to the frame's edges and centre.
     */
    boolean isFreeMove();

    /**
     * True when the photo may be pinched below its minimum scale.
     */
    boolean isScaleAllowed();
}
