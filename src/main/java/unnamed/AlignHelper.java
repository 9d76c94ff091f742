/*
 * Built on one view, it turns requested moves into allowed ones rather than moving anything
 * itself. Stickers and text are checked against the view's size, and framed photos against their
 * grid layout's bounds through clamp. The no-argument form reuses the drag check with a zero move
 * to find a correction.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.BaseTimedItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;

/**
 * Keeps items where they can be seen: a sticker or text keeps its centre inside the view, and the
 * photo in a frame keeps covering the frame (or, when smaller, stays inside it).
 */
public class AlignHelper {
    private final View view;

    private AlignHelper(View view) {
        this.view = view;
    }

    public static AlignHelper create(View view) {
        return new AlignHelper(view);
    }

    /**
     * The part of (dx, dy) that keeps the item's centre inside the view.
     */
    public PointF align(BaseTimedItem item, float dx, float dy) {
        PointF center = item.getCenter();
        // E.g. width 100, centre x 90 and dx 20: x clamps to 100, so 10 is returned.
        float x = Math.max(0, Math.min(view.getWidth(), center.x + dx));
        float y = Math.max(0, Math.min(view.getHeight(), center.y + dy));
        return new PointF(x - center.x, y - center.y);
    }

    /**
     * The drag (dx, dy) of the photo, cut where it would uncover part of its frame.
     */
    public float[] align(Context context, MultiTouchDetector detector, GridImageItem item, float dx, float dy) {
        RectF rect = item.getBoundsRect();
        RectF frame = item.getGridLayout().getBoundsRect();
        return new float[]{clamp(rect.left, rect.right, frame.left, frame.right, dx),
                clamp(rect.top, rect.bottom, frame.top, frame.bottom, dy)};
    }

    /**
     * The move that brings the photo back over its frame after a pinch, or no values when it is
     * in place.
     */
    public float[] align(BaseItem item) {
        if (!(item instanceof GridImageItem) || ((GridImageItem) item).getGridLayout() == null) {
            return new float[0];
        }
        // With a zero drag, clamp returns just the shift needed to restore the rule, or 0 when the
        // rule already holds.
        float[] move = align(null, null, (GridImageItem) item, 0, 0);
        return move[0] == 0 && move[1] == 0 ? new float[0] : move;
    }

    /**
     * Moves [start, end] by delta as far as it may: a span wider than [min, max] must still cover
     * it, a narrower one must stay inside it.
     */
    private static float clamp(float start, float end, float min, float max, float delta) {
        float low;
        float high;
        // E.g. span [10, 210] over frame [0, 100] with delta -150: low is -110 and high is -10, so
        // the result is -110 and the end stops at 100.
        if (end - start >= max - min) {
            low = max - end;
            high = min - start;
        } else {
            // E.g. span [20, 70] inside [0, 100] with delta 50: low is -20 and high is 30, so the
            // result is 30 and the end stops at 100.
            low = min - start;
            high = max - end;
        }
        return Math.max(low, Math.min(high, delta));
    }
}
