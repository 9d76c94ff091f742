/*
 * Routes single-finger touches on the selected warp photo into its touchDown and touchUp, then
 * redraws the ItemView. This happens only when the photo is interactive and the listener allows
 * touch. translate and scaleAt apply a move or zoom to every WarpPhotoItem in ItemUtils' item
 * list. The helper keeps only the view to invalidate; the items are fetched from ItemUtils on each
 * call.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.jalralin.collagemaker.photoproc.graphicsitems.BaseItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.WarpPhotoItem;

/**
 * Looks after the warp photos on the canvas: a finger on a selected warp photo that is being
 * edited paints its strokes, and a move or scale of the photo underneath is passed on to every
 * warp photo so they stay in place on it.
 */
public class MoveHelper {
    private final ItemView itemView;

    private MoveHelper(ItemView itemView) {
        this.itemView = itemView;
    }

    public static MoveHelper create(Context context, ItemView itemView) {
        // The context is not used; only the view is kept.
        return new MoveHelper(itemView);
    }

    /**
     * True when the event went into the selected warp photo's strokes.
     */
    public boolean onTouchEvent(MotionEvent event, ItemView.ItemViewListener listener) {
        BaseItem item = ItemUtils.getSelectedItem();
        // Returns false and leaves the event to the caller unless the selected item is an
        // interactive WarpPhotoItem, the listener exists and enables touch, and only one pointer
        // is down.
        if (!(item instanceof WarpPhotoItem) || !((WarpPhotoItem) item).isInteractive()
                || listener == null || !listener.isTouchEnabled() || event.getPointerCount() > 1) {
            return false;
        }
        WarpPhotoItem warpItem = (WarpPhotoItem) item;
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Down and move both go to touchDown, so a drag becomes a series of touchDown points;
            // up and cancel end it with touchUp.
            case MotionEvent.ACTION_MOVE:
                warpItem.touchDown(point);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                warpItem.touchUp(point);
                break;
            default:
                // Other actions are not consumed and cause no redraw.
                return false;
        }
        itemView.invalidate();
        return true;
    }

    public void translate(float dx, float dy) {
        for (BaseItem item : ItemUtils.getItems()) {
            if (item instanceof WarpPhotoItem) {
                // Only warp photos move; other items in the list are left untouched.
                item.translate(dx, dy);
            }
        }
    }

    public void scaleAt(float factor, float focusX, float focusY) {
        for (BaseItem item : ItemUtils.getItems()) {
            if (item instanceof WarpPhotoItem) {
                // Every warp photo scales about the same focus point, so they keep their places
                // relative to each other.
                item.scaleItem(factor, focusX, focusY);
            }
        }
    }
}
