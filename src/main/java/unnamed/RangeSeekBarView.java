/*
 * A contract only: the bar takes handle fractions and play times, and reports each drag as a
 * start, a series of changes and a stop, all carrying the mode.
 */
package unnamed;

/**
 * A bar with a left and a right handle given as fractions of its width, a play marker, and a
 * listener told of drags: mode 1 the left handle, 2 the right, 3 the play position.
 */
public interface RangeSeekBarView {
    interface OnRangeChangeListener {
        void onStartTrackingTouch(RangeSeekBarView view, int mode);

        void onRangeChanged(RangeSeekBarView view, int mode, float fraction, float positionX);

        void onStopTrackingTouch(RangeSeekBarView view, int mode);
    }

    void setLeftProgress(float fraction);

    void setRightProgress(float fraction);

    void setOnRangeChangeListener(OnRangeChangeListener listener);

    int updatePlayPosition(long time);

    void invalidate();

    void destroy();
}
