/*
 * Routes touch, drag, pinch and rotate input to the one light-effect item of an ItemView, picking
 * behaviour from a mode held in a static field and so shared by every controller. setImage finds
 * or creates the item and enters STATE_BOKEH, where translate, scaleAt and rotate move the item
 * itself. In STATE_ERASE and STATE_STAR, onTouchEvent adds stroke points, and translate and
 * scaleAt move the strokes instead. Touch, translate, scale and rotate calls ignore input unless
 * the item is the currently selected one.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.LightFxItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;

public class LightFxTouchController {

    static final int STATE_BOKEH = 0;

    static final int STATE_ERASE = 1;

    static final int STATE_STAR = 2;

    /**
     * Static, so a mode set through one instance is seen by all instances and by isActive; -1
     * means no mode, as after reset.
     */
    private static int touchState = -1;

    /**
     * Counts fingers since the last ACTION_DOWN and is never decremented, so once a second finger
     * lands the rest of the gesture counts as multi-touch.
     */
    private int pointerCount;

    private LightFxItem currentItem;

    private float lastX = 0;

    private float lastY = 0;

    private float downX = 0;

    private float downY = 0;

    /**
     * Distance in pixels, converted from 16 dp, that the first stroke point must travel from the
     * down position.
     */
    private int touchSlop;

    private int viewWidth;

    private int viewHeight;

    private Context context;

    public boolean moved = false;

    private VnListener listener;

    private ItemView view;

    private LightFxTouchController(ItemView view) {
        this.view = view;
        context = this.view.getContext();
        touchSlop = DensityUtils.dp2px(context, 16.0F);
    }

    public static LightFxTouchController create(ItemView view) {
        return new LightFxTouchController(view);
    }

    public static boolean isActive() {
        return touchState == 0;
    }

    public void applyScale(float scale) {
        if (currentItem != null) {
            currentItem.setAlpha(scale);
        }
    }

    public void setListener(VnListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the size that setImage gives a newly created item, and picks up any light-effect item
     * already in the holder.
     */
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        currentItem = ItemUtils.getLightFxItem();
    }

    public void setImage(Uri uri, int blendMode, int texId, int scale) {
        view.setMenuVisible(false);
        currentItem = ItemUtils.getLightFxItem();
        // No item yet: create one sized from the last setSize call and register it in the shared
        // holder.
        if (currentItem == null) {
            currentItem = new LightFxItem();
            ItemHolder.getInstance().addItem(currentItem);
            // keep the top items above the newly added one
            ItemHolder holder = ItemHolder.getInstance();
            holder.items.removeAll(holder.tempItems);
            holder.items.addAll(holder.tempItems);
            holder.onItemsChanged();
            currentItem.setWidth(viewWidth);
            currentItem.setHeight(viewHeight);
        }
        currentItem.loadImage(uri, texId);
        // Selection matters because onTouchEvent, translate and scaleAt ignore every item but the
        // selected one.
        if (!currentItem.selected) {
            ItemUtils.clearSelection();
            ItemUtils.selectItemInHolder(currentItem);
        }
        currentItem.setBlendMode(blendMode);
        // Entering STATE_BOKEH resets the item's matrix if another mode was active. Alpha example:
        // scale 75 gives 0.75.
        setState(STATE_BOKEH);
        currentItem.setAlpha(scale / 100.0F);
    }

    public void setState(int state) {
        if (currentItem != null) {
            currentItem.setEraseMode(state == 1);
            if (state == STATE_BOKEH) {
                // The reset and redraw run only on entering this mode, so repeated setImage calls
                // while already in it keep the item's placement.
                if (touchState != STATE_BOKEH) {
                    currentItem.resetMatrix();
                    ItemUtils.getImageItem().refresh();
                    ViewUtils.postInvalidateOnAnimation(view);
                }
            }
        }
        touchState = state;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Leaves the event unconsumed when androidx.core.app.c.c returns false for the hosting
        // activity and ImageLightFxFragment; the view's context must be an AppCompatActivity for
        // the cast.
        if (!androidx.core.app.c.c((AppCompatActivity) view.getContext(), ImageLightFxFragment.class)) {
            return false;
        }

        if (currentItem == null || currentItem != ItemUtils.getSelectedItem()) {
            return false;
        }

        boolean consumed = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                moved = false;
                float startX = event.getX();
                float startY = event.getY();
                lastX = startX;
                lastY = startY;
                this.downX = startX;
                this.downY = startY;
                // Stroke modes start a new stroke at the finger; STATE_BOKEH consumes the down
                // without drawing.
                if (touchState == STATE_ERASE || touchState == STATE_STAR) {
                    currentItem.addStroke(startX, startY);
                    consumed = true;
                } else if (touchState == STATE_BOKEH) {
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                ++pointerCount;
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 1) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                if (touchState == STATE_ERASE || touchState == STATE_STAR) {
                    // after the first move, distances are measured from the last added point
                    float fromX = moved ? lastX : downX;
                    float fromY = moved ? lastY : downY;
                    float distanceX = Math.abs(fromX - x);
                    float distanceY = Math.abs(fromY - y);
                    // The first point must leave touchSlop from the down position; later points
                    // need only 4 px from the last point. With touchSlop 48 and a down at
                    // (100,100), a move to (130,100) adds nothing, (150,100) adds a point, and
                    // (154,100) adds the next one.
                    float slop = moved ? 4 : this.touchSlop;
                    if (distanceX >= slop || distanceY >= slop) {
                        currentItem.addPoint(new PointF(x, y));
                        lastX = x;
                        lastY = y;
                        moved = true;
                    }
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                event.getX();
                event.getY();
                if (touchState == STATE_ERASE || touchState == STATE_STAR) {
                    downY = 0;
                    downX = 0;
                    // Only a single-finger gesture that added points is consumed and keeps lastX
                    // and lastY.
                    if (pointerCount < 2 && moved) {
                        consumed = true;
                    } else {
                        lastX = 0;
                        lastY = 0;
                    }
                } else {
                    lastX = 0;
                    lastY = 0;
                }
                break;

            default:
                break;
        }

        // Every event, consumed or not, triggers a redraw and reports 64 to the listener.
        ViewUtils.postInvalidateOnAnimation(view);
        if(listener != null) {
            listener.setEditLayoutProgress(64);
        }
        return consumed;
    }

    public boolean translate(float dx, float dy) {
        if (currentItem != null && currentItem == ItemUtils.getSelectedItem()) {
            // Stroke modes shift the strokes and the adjust matrix by the same amount yet return
            // false; only STATE_BOKEH moves the item and returns true.
            if (touchState != STATE_BOKEH) {
                if (touchState == STATE_ERASE || touchState == STATE_STAR) {
                    currentItem.translateWithStrokes(dx, dy);
                    currentItem.getAdjustMatrix().postTranslate(dx, dy);
                }
                return false;
            } else {
                currentItem.translate(dx, dy);
                return true;
            }
        } else {
            return false;
        }
    }

    public boolean scaleAt(float scale, float px, float py) {
        if (currentItem != null && currentItem == ItemUtils.getSelectedItem()) {
            // Same split as translate: stroke modes scale the adjust matrix and strokes about (px,
            // py) and return false, while STATE_BOKEH scales the item and returns true.
            if (touchState != STATE_BOKEH) {
                if (touchState == STATE_ERASE || touchState == STATE_STAR) {
                    currentItem.getAdjustMatrix().postScale(scale, scale, px, py);
                    currentItem.scaleStrokes(scale, scale, px, py);
                }
                return false;
            } else {
                currentItem.scaleItem(scale, px, py);
                return true;
            }
        } else {
            return false;
        }
    }

    public void rotate(float dg) {
        if (currentItem == null || touchState != STATE_BOKEH || currentItem != ItemUtils.getSelectedItem())
            return;
        currentItem.rotateItem(-dg);
    }

    public void reset() {
        // Clears the shared mode, so isActive turns false and the next setState(STATE_BOKEH)
        // counts as entering that mode and resets the item's matrix.
        touchState = -1;
    }

    public void release() {
    }

}
