/*
 * Draws the items kept in the shared ItemHolder and turns touches into selection, dragging,
 * rotating, scaling and handle presses, which it reports through ItemViewListener and
 * OperationListener. onDraw paints the items, blends the warp photo layers, then draws the
 * selected item's handles and records their hit rectangles, which the next ACTION_DOWN in onTouch
 * tests. onTouch passes each event first to color-pick mode, then to MoveHelper, then through its
 * own switch, then to LightFxTouchController and the RotateDetector, whose onDrag and onScale
 * callbacks land back here. startColorPick renders a snapshot that later touches sample until
 * cancelColorPick ends the mode.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.torsavia.glitchvideo.EditActivity;

import java.util.Iterator;

import unnamed.AlignHelper;
import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.ColorUtils;
import unnamed.DensityUtils;
import unnamed.GestureListener;
import unnamed.HardwareAccelerationUtils;
import unnamed.ItemScaleAnimation;
import unnamed.LightFxTouchController;
import unnamed.Logger2;
import unnamed.MoveHelper;
import unnamed.MultiTouchDetector;
import unnamed.OperationListener;
import unnamed.RotateDetector;
import unnamed.RotateHelper;
import unnamed.ScaleGesture;
import unnamed.SnapHelper;
import unnamed.TransformState;
import unnamed.ViewUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Acts as its own OnTouchListener and as the GestureListener of the RotateDetector built in
 * initView, so onTouch, onDrag and onScale all run on the same event stream and share the fields
 * below.
 */
public class ItemView extends View implements View.OnTouchListener, GestureListener {

    /**
     * Told about colors sampled from the color-pick snapshot: onColorPicked is skipped when the
     * sampled pixel value is 0, and onPickCancel comes only from cancelColorPick.
     */
    public interface ColorPickListener {
        void onPickCancel();

        void onColorPicked(int i);
    }

    /**
     * Callbacks to the host screen. onTouch calls isTouchEnabled and several click methods without
     * a null check, so setItemListener must run before the first touch reaches this view.
     */
    public interface ItemViewListener {
        /**
         * The mirror handle of a sticker (its top-right corner).
         */
        void onClickMirrorItemAction(View view, BaseItem baseItem);

        /**
         * Scale the photo returns to after a pinch below it.
         */
        float getTargetZoomScale();

        /**
         * True when a pinch of the photo is followed by its alignment correction.
         */
        boolean isLightFxActive();

        /**
         * True when a second finger may drag.
         */
        boolean isNotEditing();

        /**
         * True when a drag of the photo is aligned.
         */
        boolean isNotInLightFx();

        /**
         * When false, onTouch hands every event to View.onTouchEvent and none of the selection or
         * gesture code runs.
         */
        boolean isTouchEnabled();

        /**
         * True when the photo's scale-back uses getTargetZoomScale and moves warp items along.
         */
        boolean isLightFxVisible();

        /**
         * The photo was moved or scaled; the flags say what to render again.
         */
        void setEditLayoutProgress(int flags);

        /**
         * A tap that stayed on the photo, 200 ms after the release.
         */
        void onSingleTapItemAction(View view, BaseItem lastItem, BaseItem item);

        /**
         * Every press, with the selection before and after it.
         */
        void onTouchDownItemAction(View view, BaseItem lastItem, BaseItem item);

        /**
         * The press on the rotate-and-scale handle (bottom-right) that starts its drag.
         */
        void onClickRotateItemAction(View view, BaseItem baseItem);

        /**
         * The edit handle of a text item (its top-right corner), on release.
         */
        void onClickEditItemAction(View view, BaseItem baseItem);

        /**
         * A second press on the same item within 200 ms.
         */
        void onDoubleTapItemAction(View view, BaseItem lastItem, BaseItem item);

        /**
         * A tap on the item that was already selected.
         */
        void onSelectedAgainItemAction(View view, BaseItem baseItem);

        /**
         * The copy handle of a sticker (its bottom-left corner).
         */
        void onClickCopyItemAction(View view, BaseItem baseItem);

        /**
         * The delete handle (top-left corner).
         */
        void onClickDeleteItemAction(View view, BaseItem baseItem);

        /**
         * A press inside the watermark, which is drawn only while the border item is selected and
         * is ignored while text editing locks selection.
         */
        void onClickDeleteWaterAction(View view);
    }

    /**
     * Scale listener of the RotateDetector. The detector's factor is passed on as a rotation
     * amount: a LightFxItem gets it through guideHelper.rotate, and other timed items get it after
     * RotateHelper snapping, applied around the gesture focus. Returns true in every case except
     * fixed-layout text.
     */
    private class ScaleGestureHandler extends ScaleGesture.Listener {
        ScaleGestureHandler() {
        }

        @Override
        public boolean onScale(ScaleGesture detector) {
            float factor = detector.getScaleFactor();
            BaseItem selectedItem = itemHolder.getSelectedItem();
            if (selectedItem instanceof LightFxItem) {
                guideHelper.rotate(factor);
                ItemView.this.invalidate();
            } else if (selectedItem instanceof BaseTimedItem) {
                // Fixed-layout text is never rotated by this gesture; false is returned instead of
                // true.
                if (selectedItem instanceof TextItem && ((TextItem) selectedItem).isFixedLayout())
                    return false;
                // adjustAngle may swap in a snapped value; isSnapped then turns on the dashed
                // cross that onDraw draws through the item center.
                factor = getRotateHelper().adjustAngle(selectedItem, factor);
                drawRotateGrid = getRotateHelper().isSnapped();
                selectedItem.rotateAround(factor, detector.getFocusX(), detector.getFocusY());
                ItemView.this.invalidate();
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGesture detector) {
        }
    }

    /**
     * Angle from the previous handle-drag step; each move rotates by the difference to the new
     * angle, wrapped so a jump across 0/360 stays small.
     */
    private float lastAngle = 0.0F;

    /**
     * Touch point of a press on the copyRect handle, non-null until the next up or cancel. It
     * routes one-finger moves to rotate-and-scale and stops dispatchRotateEvent from feeding the
     * detector.
     */
    private PointF startTouch = null;

    /**
     * When true, a down skips the hit test and keeps the current selection; it only checks whether
     * the finger is on the already selected item.
     */
    private boolean blocked = false;

    /**
     * Time of the last down that hit an item, reset to 0 on up. Moves drag only once more than 200
     * ms have passed since it; with 0 that test passes at once.
     */
    private long lastDownTime = 0L;

    /**
     * Time of the last down that hit an item; unlike lastDownTime it is not reset on up, so the
     * next down can compare against it for the 200 ms double tap.
     */
    private long lastTapTime = 0L;

    /**
     * Where the last down on an item happened, then moved along by every one-finger drag step; it
     * starts at (-1, -1). The double-tap test checks the newly touched item against this point.
     */
    private PointF lastTouchPoint = new PointF(-1.0F, -1.0F);

    /**
     * Set by a down that hits the item already selected; a dragging move clears it, and an up that
     * still sees it reports onSelectedAgainItemAction.
     */
    private boolean tapPending = false;

    /**
     * Bit 0x2 is set by each move once the finger has passed the 20 px threshold and bit 0x1 by
     * the up; an up that is not an edit-handle press then resets it to 0. During the up a value of
     * exactly 1 means no such move came in between, which isImageSelected and bring-to-front treat
     * as a plain tap.
     */
    private int touchFlags = 0;

    /**
     * Finger offset from the selected item's center with y measured upward, set on a handle press
     * and on each drag move after the 200 ms wait.
     */
    private PointF dragOffset = new PointF();

    /**
     * True while the last rotation step snapped; onDraw then draws the dashed cross. Cleared on up
     * and for warp items.
     */
    private boolean drawRotateGrid = false;

    /**
     * Set through setSoftwareLayerForced; makes invalidate skip the text scan and choose a
     * software layer.
     */
    private boolean softwareLayerForced;

    /**
     * Gets each touch before this view's own switch (color-pick mode aside); when it consumes an
     * event, onTouch returns right after that. onDrag and onScale also move it along with the
     * image.
     */
    private MoveHelper moveHelper;

    private PointF pressOffset = new PointF();

    /**
     * View-sized snapshot of the scene that color pick reads pixels from; recycled through
     * BitmapUtils in cancelColorPick.
     */
    private Bitmap pickBitmap;

    /**
     * Last sampled pixel; its luminance picks a white or black outer ring for the loupe.
     */
    private int pickedColor;

    /**
     * Non-null while color-pick mode is on: onTouch then only samples colors, and onDraw draws the
     * loupe at this point.
     */
    private Point pickPoint;

    /**
     * Crosshair bar length and gap unit, 3 dp in px, set by startColorPick.
     */
    private int pickCellSize;

    /**
     * 2 dp in px; the crosshair bar thickness and the unit for the ring's stroke widths.
     */
    private int pickStrokeWidth;

    /**
     * 40 dp in px; radius of the loupe ring.
     */
    private int pickRadius;

    private ColorPickListener colorPickListener;

    /**
     * Flags 3 are ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG; initView gives it the MULTIPLY mode
     * used by drawSelectedLayers.
     */
    private Paint multiplyPaint = new Paint(3);

    /**
     * Same flags; initView gives it the DST_ATOP mode used by drawLayers.
     */
    private Paint dstAtopPaint = new Paint(3);

    /**
     * Paint of the dashed rotation cross: stroke style, width strokeWidth, color from resources.
     */
    private Paint gridPaint = new Paint();

    /**
     * False when HardwareAccelerationUtils finds the device on its blacklist; invalidate then
     * never switches back to a hardware layer.
     */
    private boolean hwAccelerated;

    /**
     * When true, a quick second press still cancels the pending single tap but does not report
     * onDoubleTapItemAction.
     */
    private boolean selectCallbackDisabled = false;

    /**
     * Set by setMenuVisible; when false drawDeleteIcon draws nothing and its hit rect stays empty.
     */
    private boolean showDeleteIcon = true;

    /**
     * Selection after the latest down's hit test; passed as the new item to the tap callbacks.
     */
    private BaseItem touchedItem;

    /**
     * Selection as it was when the latest down arrived, before the hit test changed it; the handle
     * callbacks receive this item.
     */
    private BaseItem pressedItem;

    private ItemViewListener itemListener;

    private OperationListener operationListener;

    /**
     * The ItemHolder singleton, the same object the code also reaches through
     * ItemHolder.getInstance().
     */
    private ItemHolder itemHolder;

    /**
     * The RotateDetector from initView; it calls back onDrag, onScale and onRotate here and sends
     * scale events to ScaleGestureHandler.
     */
    private MultiTouchDetector gestureDetector;

    private RotateHelper rotateHelper;

    private AlignHelper alignHelper;

    /**
     * Light effect controller; when its translate or scaleAt returns true, onDrag and onScale
     * leave the image item itself unmoved.
     */
    private LightFxTouchController guideHelper;

    private Bitmap adjustBitmap;

    /**
     * Hit rect of the adjust icon from drawAdjustIcon; a down inside it sends
     * onClickMirrorItemAction.
     */
    private RectF adjustRect;

    private Bitmap deleteBitmap;

    /**
     * Hit rect from drawDeleteIcon, set only for text items; a down inside it marks handleTapped,
     * and the matching up sends onClickEditItemAction.
     */
    private RectF deleteRect;

    private Bitmap resizeBitmap;

    /**
     * Hit rect from drawResizeIcon; a down inside it sends onClickCopyItemAction.
     */
    private RectF resizeRect;

    private Bitmap copyBitmap;

    /**
     * Hit rect from drawCopyIcon; a down inside it sends onClickRotateItemAction and starts the
     * rotate-and-scale drag.
     */
    private RectF copyRect;

    private Bitmap rotateBitmap;

    /**
     * Hit rect from drawRotateIcon; a down inside it sends onClickDeleteItemAction.
     */
    private RectF rotateRect;

    private Bitmap watermarkBitmap;

    /**
     * Where the watermark was last drawn over the selected border; empty otherwise.
     */
    private RectF watermarkRect;

    /**
     * Loupe paint; onDraw switches its style, width and color for each shape.
     */
    private Paint handlePaint = new Paint(1);

    /**
     * Set when a dragging move sees two pointers and cleared on up; while set, one-finger handle
     * rotation and item dragging stop.
     */
    private boolean multiTouch;

    /**
     * Playback position given to isActiveAt; timed items inactive at it are not drawn, cannot be
     * hit and get no handles.
     */
    private long playbackTime;

    /**
     * Gates onDrag. A second finger sets it from isNotEditing, a lifted pointer clears it for 500
     * ms, and each down sets it again.
     */
    private boolean dragEnabled;

    /**
     * Set by setItemSelectable(false); the hit test then skips all timed items.
     */
    private boolean excludeTimed;

    /**
     * A LightFxItem can be hit only while this is true; it also feeds isEditable and decides
     * whether a light effect selection reaches the detectors.
     */
    private boolean selectionLocked;

    /**
     * Growth limit for onScale: items grow only while their scale is below max(minItemSize, 5).
     */
    private float minItemSize;

    /**
     * Latest handle angle; copied into lastAngle after each step.
     */
    private float rotation;

    /**
     * The f3 value of the previous handle-drag step; each step scales by the new value over this
     * one. It is 0 right after the handle press, so the first move only stores it.
     */
    private float lastScale;

    /**
     * Set by setEditingText; only TextItem can then be hit, and the watermark press is ignored.
     */
    private boolean lockedSelection;

    /**
     * Built in initView from 5 dp and 10 dp in px; it snaps item drags and free-moving image drags
     * and reports per axis whether it snapped.
     */
    private SnapHelper snapHelper;

    /**
     * Set by a down inside deleteRect: moves are swallowed, and the up sends onClickEditItemAction
     * instead of finishing a drag.
     */
    private boolean handleTapped;

    /**
     * 1 when the latest down hit an item (or, when blocked, landed on the already selected one),
     * else 0. Only 1 lets one-finger moves drag; only a value other than 1 lets
     * dispatchRotateEvent feed the detector.
     */
    private int touchState;

    private Runnable selectRunnable;

    /**
     * This is set when a quick second press already reported onDoubleTapItemAction, so the delayed
     * selectRunnable stays silent. It is cleared on every down.
     */
    private boolean selectDispatched;

    /**
     * Posted 500 ms after ACTION_POINTER_UP to turn dragEnabled back on.
     */
    private Runnable enableDragRunnable;

    /**
     * When true, a down clears the selection before the hit test, and onTouch ignores touches
     * while no image item exists.
     */
    private boolean clearOnTouch;

    /**
     * Set by setNoDrag; it blocks image scaling in onScale and is the first condition in
     * dispatchRotateEvent.
     */
    private boolean noDrag;

    /**
     * Stroke width and dash length of the rotation cross: display density times 2, at least 2 px.
     */
    private float strokeWidth;

    /**
     * Down position in whole pixels; a move more than 20 px away on either axis sets moved.
     */
    private int downX;

    private int downY;

    /**
     * False until the finger passes the 20 px threshold; until then moves change nothing.
     */
    private boolean moved;

    /**
     * All three constructors set the same defaults and then call initView last; a change to one
     * belongs in the other two.
     */
    public ItemView(Context paramContext) {
        super(paramContext);
        this.rotateHelper = new RotateHelper();
        this.dragEnabled = false;
        this.excludeTimed = false;
        this.selectionLocked = false;
        this.minItemSize = 5.0F;
        this.handleTapped = false;
        this.deleteRect = new RectF();
        this.adjustRect = new RectF();
        this.rotateRect = new RectF();
        this.watermarkRect = new RectF();
        this.copyRect = new RectF();
        this.resizeRect = new RectF();
        this.lastScale = 1.0F;
        this.rotation = 0.0F;
        this.lastAngle = 0.0F;
        // This is posted 200 ms after a plain tap on the image. A second press in that window
        // cancels it and reports onDoubleTapItemAction instead.
        this.selectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!selectDispatched && itemListener != null)
                    itemListener.onSingleTapItemAction(ItemView.this, pressedItem, touchedItem);
            }
        };
        // Posted on ACTION_POINTER_UP; once it runs, onDrag may move things again.
        this.enableDragRunnable = () -> {
            dragEnabled = true;
            ViewUtils.refresh(this);
        };
        this.clearOnTouch = false;
        this.noDrag = false;
        initView(paramContext);
    }

    /**
     * Draws only when the list holds a WarpPhotoItem. The image bitmap and then every visible
     * non-interactive warp item go into a nested pair of layers, and the outer one is blended onto
     * the canvas with DST_ATOP when restored. onDraw calls this right after drawSelectedLayers.
     */
    private void drawLayers(Canvas canvas) {
        boolean flag = false;
        Iterator<BaseItem> iterator = ItemHolder.getInstance().items.iterator();
        do {
            if (!iterator.hasNext())
                break;
            if (iterator.next() instanceof WarpPhotoItem)
                flag = true;
        } while (!flag);
        if (!flag)
            return;
        // 31 is Canvas.ALL_SAVE_FLAG; the returned count is kept for restoreToCount.
        int l = canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), this.dstAtopPaint, 31);
        GridImageItem gridImageItem = ItemUtils.getImageItem();
        // The instanceof check also covers a null image item.
        if (gridImageItem instanceof GridImageItem && BitmapUtils.isValid(gridImageItem.getBitmap()))
            canvas.drawBitmap(gridImageItem.getBitmap(), gridImageItem.matrix, null);
        // Inner full-alpha layer for the warp items; it is restored first, merging into the outer
        // layer before that one is blended.
        int i = canvas.saveLayerAlpha(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), 255, 31);
        for (BaseItem baseItem : ItemUtils.getItems()) {
            if (baseItem instanceof WarpPhotoItem && baseItem.isVisible()) {
                WarpPhotoItem warpPhotoItem = (WarpPhotoItem)baseItem;
                // Interactive warp items are left to drawSelectedLayers.
                if (!warpPhotoItem.isInteractive())
                    baseItem.draw(canvas);
            }
        }
        canvas.restoreToCount(i);
        canvas.restoreToCount(l);
    }

    /**
     * True only when no timed item is selected, the size ratio is 0, and selection is unlocked or
     * there is no light effect item. Gestures reach the detector and image scaling runs only while
     * it is false; a selected TextItem, for example, always makes it false.
     */
    public boolean isEditable() {
        if (ItemUtils.getSelectedItem() instanceof BaseTimedItem)
            return false;
        return ItemUtils.getSizeRatio() == 0.0F && (!this.selectionLocked || ItemUtils.getLightFxItem() == null);
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    /**
     * Read during the up, after bit 0x1 is added: true when no move past the threshold came before
     * it and an image item exists.
     */
    protected boolean isImageSelected() {
        return this.touchFlags == 1 && this.itemHolder.imageItem != null;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // While the software layer is forced, the text scan is skipped and the view always goes
        // to a software layer.
        if (!this.softwareLayerForced) {
            // Stops at the first TextItem with a shadow or stroke.
            boolean flag = false;
            Iterator<BaseItem> iterator = ItemHolder.getInstance().items.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                BaseItem baseItem = iterator.next();
                if (baseItem instanceof TextItem) {
                    TextItem textItem = (TextItem)baseItem;
                    if (textItem.hasShadow() || textItem.hasStroke())
                        flag = true;
                }
            } while (!flag);
            // text shadows and strokes need a software layer
            if (!flag) {
                // A hardware layer is restored only on devices initView found not blacklisted.
                if (this.hwAccelerated && getLayerType() != LAYER_TYPE_HARDWARE)
                    setLayerType(LAYER_TYPE_HARDWARE, null);
                return;
            }
        }
        // Reached when forced or such a text exists; setLayerType is called only when the type
        // differs.
        if (getLayerType() != LAYER_TYPE_SOFTWARE)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Paints in a fixed order: ordinary items, then, if a visible interactive warp item exists,
     * the MULTIPLY layer and drawLayers, then the selected border and the warp rotate handle.
     * Errors there are logged, and drawing goes on with handles, the rotation cross and the
     * color-pick loupe.
     */
    @Override
    public void onDraw(Canvas paramCanvas) {
        // Read once so the icons and the cross use the same item as the rest of this frame.
        BaseItem baseItem = ItemHolder.getInstance().getSelectedItem();
        try {
            drawItems(paramCanvas);
            boolean flag = false;
            Iterator<BaseItem> iterator = ItemHolder.getInstance().items.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                BaseItem baseItem1 = iterator.next();
                if (baseItem1 instanceof WarpPhotoItem && baseItem1.isVisible()) {
                    WarpPhotoItem warpPhotoItem = (WarpPhotoItem)baseItem1;
                    if (warpPhotoItem.isInteractive())
                        flag = true;
                }
            } while (!flag);
            if (flag) {
                drawSelectedLayers(paramCanvas);
                drawLayers(paramCanvas);
            }
            if (ItemUtils.isBorderSelected())
                ItemUtils.getBorderItem().draw(paramCanvas);
            if (baseItem instanceof WarpPhotoItem)
                ((WarpPhotoItem)baseItem).drawRotateHandle(paramCanvas);
        } catch (Exception exception) {
            AppUtils.logException(exception);
        }
        // Outside the try, so the handle hit rects are rebuilt even when item drawing throws.
        drawItemIcons(paramCanvas, baseItem);
        // dashed cross through the item center while rotation snaps
        if (this.drawRotateGrid && baseItem != null && (!(baseItem instanceof GridImageItem) || ((GridImageItem)baseItem).gridType == 1)) {
            // Example: a 300 x 200 item gives a 160 px cross; with strokeWidth 4 that is 40 steps,
            // of which the 20 even ones are drawn as 4 px dashes starting 80 px before the center.
            float f1 = (int)(Math.min(baseItem.getWidth(), baseItem.getHeight()) * 0.8F);
            PointF pointF = baseItem.getCenter();
            Paint paint = this.gridPaint;
            int i = (int)(f1 / this.strokeWidth);
            float f2 = pointF.x;
            f1 /= 2.0F;
            f2 -= f1;
            int b;
            for (b = 0; b < i; b++) {
                if (b % 2 == 0)
                    paramCanvas.drawLine(f2 + this.strokeWidth * b, pointF.y, f2 + this.strokeWidth * (b + 1), pointF.y, paint);
            }
            f2 = pointF.y - f1;
            for (b = 0; b < i; b++) {
                if (b % 2 == 0)
                    paramCanvas.drawLine(pointF.x, f2 + this.strokeWidth * b, pointF.x, f2 + this.strokeWidth * (b + 1), paint);
            }
        }
        // The loupe: four bars each one cell long leave a one-cell gap around the point, then a
        // ring of radius pickRadius.
        if (this.pickPoint != null) {
            int i = this.pickPoint.x;
            int j = this.pickPoint.y;
            int k = this.pickCellSize;
            int m = this.pickStrokeWidth;
            int n = this.pickRadius;
            paramCanvas.save();
            // -1 is opaque white.
            this.handlePaint.setColor(-1);
            this.handlePaint.setStyle(Paint.Style.FILL);
            this.handlePaint.setStrokeWidth(0.0F);
            paramCanvas.drawRect(i - k * 1.5F, j - m * 0.5F, i - k * 0.5F, j + m * 0.5F, this.handlePaint);
            paramCanvas.drawRect(i - m * 0.5F, j - k * 1.5F, i + m * 0.5F, j - k * 0.5F, this.handlePaint);
            paramCanvas.drawRect(i + k * 0.5F, j - m * 0.5F, i + k * 1.5F, j + m * 0.5F, this.handlePaint);
            paramCanvas.drawRect(i - m * 0.5F, j + k * 0.5F, i + m * 0.5F, j + k * 1.5F, this.handlePaint);
            this.handlePaint.setStyle(Paint.Style.STROKE);
            // The outer ring, 6 strokes wide, is white for dark picks (luminance below 0.5) and
            // black (-16777216) otherwise; the 5-stroke ring in the picked color on top leaves
            // half a stroke of contrast on each side, so 2 dp strokes give a 1 dp edge.
            if (ColorUtils.getLuminance(this.pickedColor) < 0.5D) {
                this.handlePaint.setColor(-1);
            } else {
                this.handlePaint.setColor(-16777216);
            }
            this.handlePaint.setStrokeWidth((this.pickStrokeWidth * 6));
            paramCanvas.drawArc(new RectF((i - n), (j - n), (i + n), (j + n)), 0.0F, 360.0F, false, this.handlePaint);
            this.handlePaint.setColor(this.pickedColor);
            this.handlePaint.setStrokeWidth((this.pickStrokeWidth * 5));
            paramCanvas.drawArc(new RectF((i - n), (j - n), (i + n), (j + n)), 0.0F, 360.0F, false, this.handlePaint);
            paramCanvas.restore();
        }
        this.guideHelper.release();
    }

    /**
     * Order matters: color-pick mode, then MoveHelper, then the action switch, then guideHelper,
     * then the detectors; a stage that consumes an event returns before the later ones see it. The
     * result is true whenever an item is selected.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // clearOnTouch with no image item also hands the event to View.onTouchEvent.
        if (!this.itemListener.isTouchEnabled() || (this.clearOnTouch && this.itemHolder.imageItem == null))
            return super.onTouchEvent(motionEvent);
        boolean bool = false;
        boolean bool1 = false;
        // Whole-pixel position, used for the move threshold and for color sampling.
        int k = (int)motionEvent.getX();
        int j = (int)motionEvent.getY();
        // In color-pick mode every event samples the pixel under the finger; ACTION_UP (1) or
        // ACTION_CANCEL (3) then ends the mode after the last sample has been sent.
        if (this.pickPoint != null) {
            updatePickedColor(k, j);
            if (motionEvent.getAction() == 3 || motionEvent.getAction() == 1)
                cancelColorPick();
            invalidate();
            return true;
        }
        // When MoveHelper consumes the event, a dragging warp item still feeds the detectors,
        // marked as handled.
        if (this.moveHelper.onTouchEvent(motionEvent, this.itemListener)) {
            BaseItem baseItem = ItemHolder.getInstance().getSelectedItem();
            if (baseItem instanceof WarpPhotoItem && ((WarpPhotoItem)baseItem).isDragging()) {
                dispatchScaleEvent(motionEvent, true);
                dispatchRotateEvent(motionEvent, true);
            }
            return true;
        }
        // Masked actions: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
        switch (motionEvent.getActionMasked()) {
            default:
                break;
            case 6:
                // A lifted finger pauses onDrag for 500 ms.
                this.dragEnabled = false;
                postDelayed(this.enableDragRunnable, 500L);
                break;
            case 5:
                // A second finger may drag only when isNotEditing is true; with no listener it may
                // not.
                if (this.itemListener != null) {
                    if (this.itemListener.isNotEditing()) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                    this.dragEnabled = bool;
                    break;
                }
                this.dragEnabled = false;
                break;
            case 2:
                // moved is set at the end of this case, so the first move past 20 px only arms it,
                // and dragging starts with the next move.
                if (this.moved) {
                    // After a press on the edit handle, moves are consumed and their position is
                    // ignored.
                    if (this.handleTapped)
                        return true;
                    this.touchFlags |= 0x2;
                    if (ItemUtils.hasSelectedItem()) {
                        // Dragging waits 200 ms after an item down; a drag also cancels the
                        // reselect report on up.
                        if (System.currentTimeMillis() - this.lastDownTime > 200L) {
                            this.tapPending = false;
                            BaseItem baseItem = this.itemHolder.getSelectedItem();
                            this.dragOffset.set(motionEvent.getX() - baseItem.getCenter().x, baseItem.getCenter().y - motionEvent.getY());
                            if (motionEvent.getPointerCount() == 2)
                                this.multiTouch = true;
                            // Only timed items other than GridImageItem are moved and rotated
                            // here; the image moves through onDrag and onScale.
                            if (!(baseItem instanceof GridImageItem) && baseItem instanceof BaseTimedItem) {
                                PointF pointF = baseItem.getCenter();
                                if (this.startTouch != null && !this.multiTouch) {
                                    // dragging the copy handle rotates and scales around the center
                                    this.rotation = androidx.core.app.c.b(new PointF((int)motionEvent.getX(), (int)motionEvent.getY()), pointF);
                                    // Example: lastAngle 350 and rotation 10 give 340; that is
                                    // over 300, so it becomes -20, a 20 degree step rather than
                                    // 340.
                                    float f1 = this.lastAngle - this.rotation;
                                    if (Math.abs(f1) > 300.0F)
                                        f1 = -f1 / Math.abs(f1) * (360.0F - Math.abs(f1));
                                    BaseItem selectedItem = this.itemHolder.getSelectedItem();
                                    if (selectedItem != null) {
                                        // Warp items rotate by the raw step with no snapping and
                                        // no cross; other items pass the negated step through
                                        // RotateHelper.
                                        if (selectedItem instanceof WarpPhotoItem) {
                                            this.drawRotateGrid = false;
                                        } else {
                                            f1 = this.rotateHelper.adjustAngle(selectedItem, -f1);
                                            this.drawRotateGrid = this.rotateHelper.isSnapped();
                                        }
                                        selectedItem.rotate(f1);
                                        selectedItem.rotateAround(f1, selectedItem.getPivotX(), selectedItem.getPivotY());
                                    }
                                    // angle in degrees of corner (mappedPoints[4], mappedPoints[5]) around the center
                                    PointF pointF1 = new PointF(baseItem.mappedPoints[4] - baseItem.getCenter().x, baseItem.getCenter().y - baseItem.mappedPoints[5]);
                                    double d2 = Math.pow(pointF1.y, 2.0D);
                                    double d1 = Math.pow(pointF1.x, 2.0D);
                                    double d3 = Math.pow(pointF1.y, 2.0D) + Math.pow(pointF1.x, 2.0D);
                                    float f2;
                                    // The acos argument reduces to |x| / r, so d4 is the angle to
                                    // the x axis, 0 to 90; the branches place it in 0..360
                                    // clockwise on screen. Example: a corner 10 right of and 10
                                    // above the center gives 45 and then 315.
                                    if (pointF1.x != 0.0F && pointF1.y != 0.0F) {
                                        double d4 = Math.acos((d3 + d1 - d2) / (Math.sqrt(d1) * (Math.sqrt(d3) * 2.0D))) * 180.0D / 3.141592653589793D;
                                        if (pointF1.x > 0.0F && pointF1.y > 0.0F) {
                                            f2 = 360.0F - (float)d4;
                                        } else if (pointF1.x < 0.0F && pointF1.y > 0.0F) {
                                            f2 = (float)(d4 + 180.0D);
                                        } else if (pointF1.x < 0.0F && pointF1.y < 0.0F) {
                                            f2 = (float)(180.0D - d4);
                                        } else if (pointF1.x > 0.0F && pointF1.y < 0.0F) {
                                            f2 = (float)d4;
                                        } else {
                                            f2 = 0.0F;
                                        }
                                    } else if (pointF1.x > 0.0F && pointF1.y == 0.0F) {
                                        f2 = 0.0F;
                                    } else if (pointF1.x < 0.0F && pointF1.y == 0.0F) {
                                        f2 = 180.0F;
                                    } else if (pointF1.y > 0.0F && pointF1.x == 0.0F) {
                                        f2 = 270.0F;
                                    } else if (pointF1.y < 0.0F && pointF1.x == 0.0F) {
                                        f2 = 90.0F;
                                    } else {
                                        f2 = 0.0F;
                                    }
                                    // Axis cases use the same scale: right 0, below 90, left 180,
                                    // above 270. 360 is folded to 0 so the stored value stays
                                    // below 360.
                                    baseItem.rotation = (int)f2 >= 360 ? 0.0F : f2;
                                    this.lastAngle = this.rotation;
                                    float f3 = androidx.core.app.c.a(motionEvent.getX(), motionEvent.getY(), pointF.x, pointF.y);
                                    // Each step scales by f3 over the previous f3, so 120 after
                                    // 100 gives 1.2. Growth always applies; shrinking applies only
                                    // while the item is at least 10 by 10. The 0 set on the handle
                                    // press skips the first step.
                                    if (this.lastScale != 0.0F) {
                                        float f4 = f3 / this.lastScale;
                                        if (f4 > 1.0F) {
                                            baseItem.scaleItem(f4, pointF.x, pointF.y);
                                        } else if (baseItem.getHeight() >= 10 && baseItem.getWidth() >= 10) {
                                            baseItem.scaleItem(f3 / this.lastScale, pointF.x, pointF.y);
                                        }
                                    }
                                    this.lastScale = f3;
                                    invalidate();
                                } else if (this.touchState == 1) {
                                    if (!this.multiTouch) {
                                        if (this.lastTouchPoint != null) {
                                            float f2 = motionEvent.getX() - this.lastTouchPoint.x;
                                            float f1 = motionEvent.getY() - this.lastTouchPoint.y;
                                            // Fixed-layout text moves only vertically, clamped so
                                            // mappedPoints[1] does not go above 0 and
                                            // mappedPoints[5] not below getHeight(). Example: top
                                            // at 5 and a step of -12 becomes -5.
                                            if (baseItem instanceof TextItem && ((TextItem)baseItem).isFixedLayout()) {
                                                if (baseItem.mappedPoints[1] + f1 < 0.0F)
                                                    f1 = -baseItem.mappedPoints[1];
                                                TextItem textItem = (TextItem)baseItem;
                                                if (baseItem.mappedPoints[5] + f1 > getHeight())
                                                    f1 = (getHeight() - baseItem.mappedPoints[5]);
                                                textItem.shiftVertical(f1);
                                            } else {
                                                BaseTimedItem baseTimedItem = (BaseTimedItem)baseItem;
                                                // Warp items move by the raw step, and both align
                                                // lines are hidden.
                                                if (baseTimedItem instanceof WarpPhotoItem) {
                                                    baseTimedItem.translate(f2, f1);
                                                    notifyEditChanged(true, true);
                                                } else {
                                                    // The offset is snapped first, then aligned, then
                                                    // applied. notifyEditChanged hides the alignment
                                                    // line of each axis that did not snap.
                                                    PointF pointF2 = this.snapHelper.snap(f2, f1, baseTimedItem.getBounds(), baseTimedItem.getBoundsRect());
                                                    PointF pointF3 = this.alignHelper.align(baseTimedItem, pointF2.x, pointF2.y);
                                                    baseTimedItem.translate(pointF3.x, pointF3.y);
                                                    notifyEditChanged(!this.snapHelper.isSnappedX(), !this.snapHelper.isSnappedY());
                                                }
                                            }
                                            // The first step measures from the down point, so the
                                            // finger's movement during the 200 ms wait is applied
                                            // at once.
                                            this.lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                                        }
                                        invalidate();
                                    }
                                } else {
                                    invalidate();
                                }
                            }
                        }
                        // Any move past the threshold with a selected item is reported as handled,
                        // whichever branch ran.
                        bool1 = true;
                    }
                }
                if (Math.abs(this.downX - k) > 20 || Math.abs(this.downY - j) > 20)
                    this.moved = true;
                break;
            case 1:
            case 3:
                // Re-enables the warp item that the down disabled.
                if (this.itemHolder.getSelectedItem() instanceof WarpPhotoItem)
                    ((WarpPhotoItem)this.itemHolder.getSelectedItem()).setDisabled(false);
                this.startTouch = null;
                this.lastDownTime = 0L;
                this.touchFlags |= 0x1;
                // A plain tap on the image posts selectRunnable 200 ms ahead. A quick second press
                // can replace it with onDoubleTapItemAction.
                if (this.tapPending) {
                    BaseItem baseItem = this.itemHolder.getSelectedItem();
                    this.itemListener.onSelectedAgainItemAction(view, baseItem);
                } else if (isImageSelected() && !this.selectDispatched) {
                    removeCallbacks(this.selectRunnable);
                    postDelayed(this.selectRunnable, 200L);
                }
                this.tapPending = false;
                // A press that began on a text item's top-right handle ends here with
                // onClickEditItemAction. It skips the snap reset, bring-to-front and scale
                // animations.
                if (this.handleTapped) {
                    removeCallbacks(this.selectRunnable);
                    BaseItem baseItem = this.itemHolder.getSelectedItem();
                    this.itemListener.onClickEditItemAction(this, baseItem);
                    return true;
                }
                // A drag ends here: the cross goes off, snap state is cleared and both align lines
                // are hidden.
                this.drawRotateGrid = false;
                this.snapHelper.reset();
                notifyEditChanged(true, true);
                // A plain tap brings the selection to the top of the stack, except a light effect
                // item.
                if (this.touchFlags == 1 && !(ItemHolder.getInstance().getSelectedItem() instanceof LightFxItem))
                    this.itemHolder.bringToFront(this.itemHolder.getSelectedItem());
                this.touchFlags = 0;
                this.multiTouch = false;
                // checkAutoRotate runs first and may post the image's scale-back; animateIfNeeded
                // may post a text scale-up to 0.4. The result is true if either posted.
                bool1 = animateIfNeeded(view, checkAutoRotate(view, false));
                invalidate();
                break;
            case 0:
                // Each down starts a fresh gesture: the double-tap flag, threshold anchor, handle
                // flag and drag gate are reset.
                this.selectDispatched = false;
                this.downX = k;
                this.downY = j;
                this.moved = false;
                this.dragEnabled = true;
                this.handleTapped = false;
                this.touchFlags |= 0x0;
                // The selection before this press; handle callbacks and tap callbacks receive it.
                this.pressedItem = this.itemHolder.getSelectedItem();
                if (this.pressedItem != null) {
                    // Handle rects come from the last frame and are checked in this order, first
                    // match winning. The copyRect press starts the rotate-and-scale drag and
                    // consumes the gesture.
                    if (this.copyRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.itemListener.onClickRotateItemAction(this, this.pressedItem);
                        this.dragOffset.set(motionEvent.getX() - this.pressedItem.getCenter().x, this.pressedItem.getCenter().y - motionEvent.getY());
                        this.pressOffset.set(this.dragOffset.x, this.dragOffset.y);
                        this.startTouch = new PointF(motionEvent.getX(), motionEvent.getY());
                        this.lastScale = 0.0F;
                        this.lastAngle = androidx.core.app.c.b(new PointF((int)motionEvent.getX(), (int)motionEvent.getY()), this.pressedItem.getCenter());
                        return true;
                    }
                    // These presses report their callback and return false at once, skipping the
                    // hit test and onTouchDownItemAction.
                    if (this.rotateRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.itemListener.onClickDeleteItemAction(this, this.pressedItem);
                        return false;
                    }
                    if (this.resizeRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.itemListener.onClickCopyItemAction(this, this.pressedItem);
                        return false;
                    }
                    if (this.adjustRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.itemListener.onClickMirrorItemAction(this, this.pressedItem);
                        return false;
                    }
                    if (!this.lockedSelection && this.watermarkRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.itemListener.onClickDeleteWaterAction(this);
                        return false;
                    }
                    // The edit press waits for the up; no hit test runs.
                    if (this.deleteRect.contains(motionEvent.getX(), motionEvent.getY())) {
                        this.handleTapped = true;
                        return true;
                    }
                }
                // Image item before the hit test, compared below to tell a reselect from an image
                // change; the cast needs it to be a GridImageItem or null.
                GridImageItem gridImageItem = (GridImageItem)this.itemHolder.imageItem;
                if (!this.blocked) {
                    float f2 = motionEvent.getX();
                    float f1 = motionEvent.getY();
                    if (this.clearOnTouch && ItemUtils.hasSelectedItem()) {
                        this.itemHolder.getSelectedItem().selected = false;
                        this.itemHolder.selectedIndex = -1;
                    }
                    // pick the topmost selectable item under the touch point
                    boolean found = false;
                    // Walks from the end of the list, the item drawn last, to the start; the first
                    // item that passes every test is selected. Timed items and ImageItem2 must be
                    // active, visible, interactive, not excluded, text while editing and not a
                    // frozen warp; a LightFxItem needs selectionLocked; every item must contain
                    // the point.
                    int i = this.itemHolder.items.size() - 1;
                    while (i >= 0) {
                        BaseItem baseItem = this.itemHolder.items.get(i);
                        if (((baseItem instanceof BaseTimedItem || baseItem instanceof ImageItem2)
                                && (!baseItem.isActiveAt(this.playbackTime) || !baseItem.isVisible() || !baseItem.interactive
                                || this.excludeTimed && baseItem instanceof BaseTimedItem
                                || this.lockedSelection && !(baseItem instanceof TextItem)
                                || baseItem instanceof WarpPhotoItem && ((WarpPhotoItem)baseItem).isFrozen()))
                                || !this.selectionLocked && baseItem instanceof LightFxItem
                                || !baseItem.containsPoint(f2, f1)) {
                            i--;
                            continue;
                        }
                        // The previous selection is cleared here only when clearOnTouch has not
                        // done it already.
                        if (!this.clearOnTouch && ItemUtils.hasSelectedItem()) {
                            this.itemHolder.getSelectedItem().selected = false;
                            this.itemHolder.selectedIndex = -1;
                        }
                        this.itemHolder.selectedIndex = i;
                        baseItem.selected = true;
                        found = true;
                        break;
                    }
                    if (found) {
                        // touchState 1 lets the following moves drag this item.
                        this.touchState = 1;
                        this.touchedItem = this.itemHolder.getSelectedItem();
                        // The warp item stays disabled until the up.
                        if (this.touchedItem instanceof WarpPhotoItem)
                            ((WarpPhotoItem)this.touchedItem).setDisabled(true);
                        GridImageItem gridImageItem2 = (GridImageItem)this.itemHolder.imageItem;
                        // A second press within 200 ms whose previous touch point lies inside this
                        // item reports onDoubleTapItemAction right away. It also cancels the delayed
                        // selectRunnable, unless selectCallbackDisabled is set.
                        if (System.currentTimeMillis() - this.lastTapTime < 200L && this.touchedItem.containsPoint(this.lastTouchPoint.x, this.lastTouchPoint.y)) {
                            removeCallbacks(this.selectRunnable);
                            if (!this.selectCallbackDisabled) {
                                this.selectDispatched = true;
                                this.itemListener.onDoubleTapItemAction(this, this.pressedItem, this.touchedItem);
                            }
                        } else if (this.pressedItem == this.touchedItem && gridImageItem == gridImageItem2 && System.currentTimeMillis() - this.lastTapTime >= 200L) {
                            // Reselecting the same item with the same image, outside the
                            // double-tap window, marks a pending reselect for the up.
                            this.tapPending = true;
                        }
                        // Both times and the point change only on a hit, so a miss never opens a
                        // double-tap window.
                        this.lastDownTime = System.currentTimeMillis();
                        this.lastTapTime = System.currentTimeMillis();
                        this.lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                    } else {
                        // On a miss the selection stays and moves will not drag.
                        this.touchedItem = this.itemHolder.getSelectedItem();
                        this.touchState = 0;
                    }
                } else if (this.pressedItem != null && this.pressedItem.containsPoint(motionEvent.getX(), motionEvent.getY())) {
                    // Blocked: no new selection, but a press on the selected item still lets it be
                    // dragged.
                    this.lastTouchPoint.set(motionEvent.getX(), motionEvent.getY());
                    this.touchState = 1;
                } else {
                    this.touchState = 0;
                }
                // Sent for every down that got past the handle tests, hit or miss.
                if (this.itemListener != null)
                    this.itemListener.onTouchDownItemAction(this, this.pressedItem, this.touchedItem);
                break;
        }
        // After the switch guideHelper sees the event; when it consumes it, dragging is re-enabled
        // and the detectors get the event too.
        if (this.guideHelper.onTouchEvent(motionEvent)) {
            this.dragEnabled = true;
            dispatchScaleEvent(motionEvent, true);
            dispatchRotateEvent(motionEvent, true);
            return true;
        }
        // Only image, light effect (with selection locked) and timed selections feed the
        // detectors; the scale path runs first and its result is passed through the rotate path.
        BaseItem model = ItemHolder.getInstance().getSelectedItem();
        if (model instanceof GridImageItem || (model instanceof LightFxItem && this.selectionLocked) || model instanceof BaseTimedItem)
            bool1 = dispatchRotateEvent(motionEvent, dispatchScaleEvent(motionEvent, bool1));
        // Any selection makes the view claim the event, so it keeps receiving the rest of the
        // gesture.
        if (ItemHolder.getInstance().getSelectedItem() != null)
            bool1 = true;
        return bool1;
    }

    public void setSelectionLocked(boolean paramBoolean) {
        this.selectionLocked = paramBoolean;
    }

    /**
     * Takes effect at the next invalidate call, which chooses the layer type.
     */
    public void setSoftwareLayerForced(boolean forced) {
        this.softwareLayerForced = forced;
    }

    /**
     * Only a TextItem gets this icon, centered on corner mappedPoints[2], [3]; for other items or
     * with showDeleteIcon false deleteRect stays empty, so a down never sets handleTapped.
     */
    protected void drawDeleteIcon(Canvas paramCanvas, BaseItem paramBaseItem) {
        this.deleteRect.setEmpty();
        if (!this.showDeleteIcon)
            return;
        if (paramBaseItem instanceof TextItem) {
            float f1 = paramBaseItem.mappedPoints[2] - (this.deleteBitmap.getWidth() / 2.0F);
            float f2 = paramBaseItem.mappedPoints[3] - (this.deleteBitmap.getHeight() / 2.0F);
            boolean bool = paramBaseItem instanceof TextItem;
            float f3 = f1;
            float f4 = f2;
            if (bool) {
                f3 = f1;
                f4 = f2;
                if (((TextItem)paramBaseItem).isFixedLayout()) {
                    // For fixed-layout text the icon sits 15 dp in from the right corner and 5 dp
                    // above the top edge. If that goes above the view, it moves 5 dp below
                    // mappedPoints[5].
                    f1 = paramBaseItem.mappedPoints[2] - this.deleteBitmap.getWidth() - DensityUtils.dipToPx(getContext(), 15.0F);
                    f2 = paramBaseItem.mappedPoints[3] - this.deleteBitmap.getHeight();
                    float f = DensityUtils.dipToPx(getContext(), 5.0F);
                    f2 -= f;
                    f4 = f2;
                    // Example at density 2 with a 24 px icon and a top corner at y 20: 20 - 24 -
                    // 10 = -14, so the icon drops to 10 px below mappedPoints[5].
                    if (f2 < 0.0F)
                        f4 = paramBaseItem.mappedPoints[5] + DensityUtils.dipToPx(getContext(), 5.0F);
                    f3 = f1;
                }
            }
            paramCanvas.drawBitmap(this.deleteBitmap, f3, f4, null);
            this.deleteRect.set(f3, f4, (this.deleteBitmap.getWidth() + f3), (this.deleteBitmap.getHeight() + f4));
        }
    }

    /**
     * Only EmojiItem and WarpPhotoItem get it, centered on corner 6,7; warp items read their own
     * points array, and a mirrored warp uses corner 4,5 instead.
     */
    protected void drawResizeIcon(Canvas paramCanvas, BaseItem paramBaseItem) {
        if (!(paramBaseItem instanceof EmojiItem) && !(paramBaseItem instanceof WarpPhotoItem))
            return;
        float f1 = 0.0F;
        float f2 = 0.0F;
        if (paramBaseItem instanceof WarpPhotoItem) {
            WarpPhotoItem warpPhotoItem = (WarpPhotoItem)paramBaseItem;
            if (paramBaseItem.mirrored) {
                f1 = warpPhotoItem.points[4];
                f1 = f1 - (this.resizeBitmap.getWidth() / 2.0F);
                f2 = warpPhotoItem.points[5];
                f2 -= (this.resizeBitmap.getHeight() / 2.0F);
            } else {
                f1 = warpPhotoItem.points[6];
                f1 = f1 - (this.resizeBitmap.getWidth() / 2.0F);
                f2 = warpPhotoItem.points[7];
                f2 -= (this.resizeBitmap.getHeight() / 2.0F);
            }
        } else {
            f1 = paramBaseItem.mappedPoints[6];
            f1 -= (this.resizeBitmap.getWidth() / 2.0F);
            f2 = paramBaseItem.mappedPoints[7];
            f2 -= (this.resizeBitmap.getHeight() / 2.0F);
        }
        paramCanvas.drawBitmap(this.resizeBitmap, f1, f2, null);
        this.resizeRect.set(f1, f2, (this.resizeBitmap.getWidth() + f1), (this.resizeBitmap.getHeight() + f2));
    }

    /**
     * Every timed item except fixed-layout text gets it, centered on corner 4,5 or, for a mirrored
     * warp, on its points 6,7.
     */
    protected void drawCopyIcon(Canvas paramCanvas, BaseItem paramBaseItem) {
        if (paramBaseItem instanceof TextItem) {
            if (((TextItem)paramBaseItem).isFixedLayout())
                return;
        } else if (!(paramBaseItem instanceof BaseTimedItem)) {
            return;
        }
        float f2 = 0.0F;
        float f1 = 0.0F;
        // the position is centered using the resize icon's size
        if (paramBaseItem instanceof WarpPhotoItem) {
            WarpPhotoItem warpPhotoItem = (WarpPhotoItem)paramBaseItem;
            if (paramBaseItem.mirrored) {
                f1 = warpPhotoItem.points[6];
                f2 = resizeBitmap.getWidth() / 2.0F;
                f1 -= f2;
                f2 = warpPhotoItem.points[7];
                f2 -= (this.resizeBitmap.getHeight() / 2.0F);
            } else {
                f1 = warpPhotoItem.points[4];
                f2 = resizeBitmap.getWidth() / 2.0F;
                f1 -= f2;
                f2 = warpPhotoItem.points[5];
                f2 -= (this.resizeBitmap.getHeight() / 2.0F);
            }
        } else {
            f1 = paramBaseItem.mappedPoints[4];
            f1 -= (this.resizeBitmap.getWidth() / 2.0F);
            f2 = paramBaseItem.mappedPoints[5];
            f2 -= (this.resizeBitmap.getHeight() / 2.0F);
        }
        paramCanvas.drawBitmap(this.copyBitmap, f1, f2, null);
        this.copyRect.set(f1, f2, (this.copyBitmap.getWidth() + f1), (this.copyBitmap.getHeight() + f2));
    }

    /**
     * Draws the normal stack in list order. Hidden items, interactive warp items, LightFxItem and
     * BorderItem are left out, and timed items appear only while active at playbackTime. Each
     * remaining warp item is drawn inside its own full-alpha layer.
     */
    private void drawItems(Canvas paramCanvas) {
        Iterator<BaseItem> iterator = ItemUtils.getItems().iterator();
        while (true) {
            boolean bool = iterator.hasNext();
            if (bool) {
                BaseItem baseItem = iterator.next();
                if (!baseItem.isVisible())
                    continue;
                if (baseItem instanceof WarpPhotoItem && ((WarpPhotoItem)baseItem).isInteractive() || baseItem instanceof LightFxItem || baseItem instanceof BorderItem)
                    continue;
                if (baseItem instanceof BaseTimedItem && !baseItem.isActiveAt(this.playbackTime))
                    continue;
                if (baseItem instanceof WarpPhotoItem) {
                    // 31 is ALL_SAVE_FLAG; restoring right after drawing merges the layer back.
                    int i = paramCanvas.saveLayerAlpha(0.0F, 0.0F, paramCanvas.getWidth(), paramCanvas.getHeight(), 255, 31);
                    baseItem.draw(paramCanvas);
                    paramCanvas.restoreToCount(i);
                    continue;
                }
                baseItem.draw(paramCanvas);
                continue;
            }
            break;
        }
    }

    /**
     * All visible interactive warp items go into one layer that is blended onto the canvas with
     * MULTIPLY when restored.
     */
    private void drawSelectedLayers(Canvas paramCanvas) {
        int i = paramCanvas.saveLayer(0.0F, 0.0F, paramCanvas.getWidth(), paramCanvas.getHeight(), this.multiplyPaint, 31);
        for (BaseItem baseItem : ItemUtils.getItems()) {
            boolean bool1 = false;
            boolean bool2 = bool1;
            if (baseItem.isVisible()) {
                bool2 = bool1;
                if (baseItem instanceof WarpPhotoItem) {
                    WarpPhotoItem warpPhotoItem = (WarpPhotoItem)baseItem;
                    bool2 = bool1;
                    if (warpPhotoItem.isInteractive())
                        bool2 = true;
                }
            }
            if (bool2)
                baseItem.draw(paramCanvas);
        }
        paramCanvas.restoreToCount(i);
    }

    /**
     * Centered on corner 0,1; a mirrored warp item uses its points 2,3.
     */
    protected void drawRotateIcon(Canvas paramCanvas, BaseItem paramBaseItem) {
        float f1 = 0.0F, f2 = 0.0F;
        if (paramBaseItem instanceof WarpPhotoItem) {
            WarpPhotoItem warpPhotoItem = (WarpPhotoItem)paramBaseItem;
            float[] map = warpPhotoItem.points;
            if (paramBaseItem.mirrored) {
                f1 = map[2];
                f1 = f1 - (this.rotateBitmap.getWidth() / 2.0F);
                f2 = warpPhotoItem.points[3];
                f2 -= (this.rotateBitmap.getHeight() / 2.0F);
            } else {
                f1 = map[0];
                f1 = f1 - (this.rotateBitmap.getWidth() / 2.0F);
                f2 = warpPhotoItem.points[1];
                f2 -= (this.rotateBitmap.getHeight() / 2.0F);
            }
        } else {
            f1 = paramBaseItem.mappedPoints[0];
            f1 -= (this.rotateBitmap.getWidth() / 2.0F);
            f2 = paramBaseItem.mappedPoints[1];
            f2 -= (this.rotateBitmap.getHeight() / 2.0F);
        }
        boolean bool = paramBaseItem instanceof TextItem;
        float f4 = f1;
        float f3 = f2;
        if (bool) {
            f4 = f1;
            f3 = f2;
            // For fixed-layout text the rotate icon mirrors the delete icon: 15 dp in from the
            // left corner, above the top edge, or below mappedPoints[5] if it would leave the view.
            if (((TextItem)paramBaseItem).isFixedLayout()) {
                f4 = paramBaseItem.mappedPoints[0];
                f4 += DensityUtils.dipToPx(getContext(), 15.0F);
                f3 = paramBaseItem.mappedPoints[1];
                f3 -= this.rotateBitmap.getHeight();
                f1 = f3 - DensityUtils.dipToPx(getContext(), 5.0F);
                f3 = f1;
                if (f1 < 0.0F)
                    f3 = paramBaseItem.mappedPoints[5] + DensityUtils.dipToPx(getContext(), 5.0F);
            }
        }
        paramCanvas.drawBitmap(this.rotateBitmap, f4, f3, null);
        this.rotateRect.set(f4, f3, (this.rotateBitmap.getWidth() + f4), (this.rotateBitmap.getHeight() + f3));
    }

    public LightFxTouchController getGuideHelper() {
        return this.guideHelper;
    }

    /**
     * Also lets dispatchRotateEvent feed the detector for presses that missed every item.
     */
    public void setNoDrag(boolean paramBoolean) {
        this.noDrag = paramBoolean;
    }

    public BaseItem getPressedItem() {
        return this.pressedItem;
    }

    /**
     * Sets lockedSelection, which limits the hit test to text items and ignores the watermark
     * press.
     */
    public void setEditingText(boolean paramBoolean) {
        this.lockedSelection = paramBoolean;
    }

    /**
     * With false, no sticker or text can be picked by touch.
     */
    public void setItemSelectable(boolean selectable) {
        this.excludeTimed = !selectable;
    }

    /**
     * While true (the text layout panel is open), a press keeps the current selection instead of
     * picking the item under the finger.
     */
    public void setTouchEnabled(boolean enabled) {
        this.blocked = enabled;
    }

    protected void drawAdjustIcon(Canvas paramCanvas, BaseItem paramBaseItem) {
        // The adjust icon appears only for emoji items with a loaded bitmap, centered on
        // mappedPoints[2], mappedPoints[3].
        if (!(paramBaseItem instanceof EmojiItem) || !BitmapUtils.isValid(this.adjustBitmap))
            return;
        float f1 = paramBaseItem.mappedPoints[2];
        float f2 = this.adjustBitmap.getWidth() / 2.0F;
        f1 -= f2;
        f2 = paramBaseItem.mappedPoints[3];
        f2 -= (this.adjustBitmap.getHeight() / 2.0F);
        paramCanvas.drawBitmap(this.adjustBitmap, f1, f2, null);
        this.adjustRect.set(f1, f2, (this.adjustBitmap.getWidth() + f1), (this.adjustBitmap.getHeight() + f2));
    }

    public BaseItem getTouchedItem() {
        return this.touchedItem;
    }

    /**
     * Handles show only when the three icon bitmaps are loaded (they stay null when initView
     * returns early in edit mode) and the item is timed, has a time range and is active at
     * playbackTime.
     */
    protected boolean isItemVisible(BaseItem paramBaseItem) {
        if (this.rotateBitmap != null && this.copyBitmap != null && this.resizeBitmap != null) {
            long l = this.playbackTime;
            if (paramBaseItem instanceof BaseTimedItem && paramBaseItem.hasTimeRange && paramBaseItem.isActiveAt(l))
                return true;
        }
        return false;
    }

    public void setItemListener(ItemViewListener paramItemViewListener) {
        this.itemListener = paramItemViewListener;
    }

    /**
     * Drawing and hit tests use the new time from this redraw on.
     */
    public void setPlaybackTime(long paramLong) {
        this.playbackTime = paramLong;
        invalidate();
    }

    @Override
    public void onRotate(MotionEvent paramMotionEvent, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {}

    /**
     * Feeds the detector and returns true when isRotateAllowed holds; otherwise returns the given
     * value.
     */
    protected boolean dispatchScaleEvent(MotionEvent paramMotionEvent, boolean paramBoolean) {
        BaseItem baseItem = ItemHolder.getInstance().getSelectedItem();
        if (isRotateAllowed(baseItem)) {
            this.gestureDetector.onTouchEvent(paramMotionEvent);
            return true;
        }
        return paramBoolean;
    }

    public void setMenuVisible(boolean paramBoolean) {
        this.showDeleteIcon = paramBoolean;
    }

    /**
     * Skipped in the layout editor, which leaves helpers and bitmaps null. It picks the layer
     * type, registers this view as its own touch listener, builds the detector and helpers, loads
     * the handle bitmaps and sets up the paints.
     */
    private void initView(Context paramContext) {
        if (isInEditMode())
            return;
        boolean bool;
        if (HardwareAccelerationUtils.isInBlackList(paramContext)) {
            Logger2.debug("HardwareAccelerationUtils", "unsupported hw acceleration: InHWAccelerationBlackList");
            bool = false;
        } else {
            Logger2.debug("HardwareAccelerationUtils", "the model supported hw acceleration");
            bool = true;
        }
        this.hwAccelerated = bool;
        if (this.hwAccelerated) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setOnTouchListener(this);
        this.itemHolder = ItemHolder.getInstance();
        ScaleGestureHandler scaleGestureHandler = new ScaleGestureHandler();
        // rotateDetector.initialize(2) is started on a new thread right after construction, while
        // the wiring and the first event below run on this thread.
        RotateDetector rotateDetector = new RotateDetector(paramContext);
        (new Thread(() -> rotateDetector.initialize(2))).start();
        rotateDetector.setGestureListener(this);
        rotateDetector.setScaleGestureListener(scaleGestureHandler);
        this.gestureDetector = rotateDetector;
        // A synthetic ACTION_UP (action 1) at (0, 0) reaches the detector before any real touch.
        MotionEvent motionEvent =  MotionEvent.obtain(0L, 0L, 1, 0.0F, 0.0F, 0);
        this.gestureDetector.onTouchEvent(motionEvent);
        this.alignHelper = AlignHelper.create(this);
        this.moveHelper = MoveHelper.create(paramContext.getApplicationContext(), this);
        this.guideHelper = LightFxTouchController.create(this);
        // The watermark drawable is drawn once into an ARGB_8888 bitmap of its intrinsic size;
        // createBitmap throws if that size is 0 or less.
        Drawable drawable = ContextCompat.getDrawable(paramContext, R.drawable.wm);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        this.watermarkBitmap = bitmap;
        this.deleteBitmap = BitmapUtils.loadResource(getResources(), R.drawable.ux);
        this.rotateBitmap = BitmapUtils.loadResource(getResources(), R.drawable.uw);
        this.copyBitmap = BitmapUtils.loadResource(getResources(), R.drawable.uz);
        this.resizeBitmap = BitmapUtils.loadResource(getResources(), R.drawable.uy);
        this.adjustBitmap = BitmapUtils.loadResource(getResources(), R.drawable.uv);
        int i = DensityUtils.dipToPx(paramContext, 5.0F);
        int j = DensityUtils.dipToPx(paramContext, 10.0F);
        this.snapHelper = new SnapHelper(i, j);
        // Example: density 3 gives 6 px; density 0.75 gives 1.5, raised to 2.
        this.strokeWidth = (paramContext.getResources().getDisplayMetrics()).density * 2.0F;
        if (this.strokeWidth < 2.0F)
            this.strokeWidth = 2.0F;
        this.gridPaint.setStyle(Paint.Style.STROKE);
        this.gridPaint.setStrokeWidth(this.strokeWidth);
        this.gridPaint.setColor(getResources().getColor(R.color.cd));
        this.dstAtopPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_ATOP));
        this.multiplyPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.MULTIPLY));
    }

    /**
     * When the selected text has shrunk below scale 0.4 and a listener exists, posts an
     * ItemScaleAnimation to 0.4 on the given view and returns true; otherwise returns the given
     * value.
     */
    protected boolean animateIfNeeded(View paramView, boolean paramBoolean) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem != null && textItem.getScale() < 0.4F) {
            textItem.getBoundsRect();
            if (this.itemListener != null) {
                ItemScaleAnimation itemScaleAnimation = new ItemScaleAnimation(this, textItem, 0.4F, this.itemListener.isLightFxVisible());
                paramView.post(itemScaleAnimation);
                return true;
            }
        }
        return paramBoolean;
    }

    public RotateHelper getRotateHelper() {
        return this.rotateHelper;
    }

    /**
     * Ends color pick without onPickCancel and without recycling the snapshot, unlike
     * cancelColorPick.
     */
    public void resetColorPick() {
        this.colorPickListener = null;
        this.pickPoint = null;
    }

    /**
     * Called for XML inflation; same setup as the one-argument constructor.
     */
    public ItemView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.rotateHelper = new RotateHelper();
        this.dragEnabled = false;
        this.excludeTimed = false;
        this.selectionLocked = false;
        this.minItemSize = 5.0F;
        this.handleTapped = false;
        this.deleteRect = new RectF();
        this.adjustRect = new RectF();
        this.rotateRect = new RectF();
        this.watermarkRect = new RectF();
        this.copyRect = new RectF();
        this.resizeRect = new RectF();
        this.lastScale = 1.0F;
        this.rotation = 0.0F;
        this.lastAngle = 0.0F;
        this.selectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!ItemView.this.selectDispatched && ItemView.this.itemListener != null)
                    ItemView.this.itemListener.onSingleTapItemAction(ItemView.this, ItemView.this.pressedItem, ItemView.this.touchedItem);
            }
        };
        this.enableDragRunnable = () -> {
            this.dragEnabled = true;
            ViewUtils.refresh(this);
        };
        this.clearOnTouch = false;
        this.noDrag = false;
        initView(paramContext);
    }

    /**
     * Same setup, for inflation with a default style attribute.
     */
    public ItemView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.rotateHelper = new RotateHelper();
        this.dragEnabled = false;
        this.excludeTimed = false;
        this.selectionLocked = false;
        this.minItemSize = 5.0F;
        this.handleTapped = false;
        this.deleteRect = new RectF();
        this.adjustRect = new RectF();
        this.rotateRect = new RectF();
        this.watermarkRect = new RectF();
        this.copyRect = new RectF();
        this.resizeRect = new RectF();
        this.lastScale = 1.0F;
        this.rotation = 0.0F;
        this.lastAngle = 0.0F;
        this.selectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!ItemView.this.selectDispatched && ItemView.this.itemListener != null)
                    ItemView.this.itemListener.onSingleTapItemAction(ItemView.this, ItemView.this.pressedItem, ItemView.this.touchedItem);
            }
        };
        this.enableDragRunnable = () -> {
            this.dragEnabled = true;
            ViewUtils.refresh(this);
        };
        this.clearOnTouch = false;
        this.noDrag = false;
        initView(paramContext);
    }

    public void setOperationListener(OperationListener paramOperationListener) {
        this.operationListener = paramOperationListener;
    }

    /**
     * All six hit rects are cleared first, so a handle not drawn this frame cannot be pressed on
     * the next down.
     */
    protected void drawItemIcons(Canvas paramCanvas, BaseItem paramBaseItem) {
        this.watermarkRect.setEmpty();
        this.rotateRect.setEmpty();
        this.copyRect.setEmpty();
        this.resizeRect.setEmpty();
        this.adjustRect.setEmpty();
        this.deleteRect.setEmpty();
        if (ItemUtils.isBorderSelected()) {
            BorderItem borderItem = ItemUtils.getBorderItem();
            // The watermark is scaled by the border ratio, with its bottom-right corner at
            // mappedPoints[2], mappedPoints[3]. Example: a 200 x 80 bitmap at ratio 0.5 covers 100 x 40.
            float f2 = this.watermarkBitmap.getWidth() * borderItem.getRatio();
            float f3 = this.watermarkBitmap.getHeight() * borderItem.getRatio();
            float f1 = borderItem.mappedPoints[2] - f2;
            float f4 = borderItem.mappedPoints[3] - f3;
            paramCanvas.drawBitmap(this.watermarkBitmap, null, new RectF(f1, f4, (f1 + f2), (f4 + f3)), null);
            this.watermarkRect.set(f1, f4, (f2 + f1), (f3 + f4));
        }
        // For a dragging warp item or one with round handles, only the border is drawn; icons and
        // their rects are skipped.
        if (isItemVisible(paramBaseItem)) {
            paramBaseItem.drawBorder(paramCanvas);
            if (paramBaseItem instanceof WarpPhotoItem) {
                WarpPhotoItem warpPhotoItem = (WarpPhotoItem)paramBaseItem;
                if (warpPhotoItem.isDragging() || warpPhotoItem.isRoundHandles())
                    return;
            }
            drawRotateIcon(paramCanvas, paramBaseItem);
            drawDeleteIcon(paramCanvas, paramBaseItem);
            drawCopyIcon(paramCanvas, paramBaseItem);
            drawResizeIcon(paramCanvas, paramBaseItem);
            drawAdjustIcon(paramCanvas, paramBaseItem);
        }
    }

    /**
     * Does nothing without an OperationListener. Callers pass true for an axis whose line should
     * go, for example both on up.
     */
    public void notifyEditChanged(boolean paramBoolean1, boolean paramBoolean2) {
        if (this.operationListener != null)
            this.operationListener.updateAlignLines(paramBoolean1, paramBoolean2);
    }

    /**
     * Feeds the detector only with noDrag set, when the down hit nothing and no handle drag runs;
     * true when the detector consumed the event.
     */
    protected boolean dispatchRotateEvent(MotionEvent paramMotionEvent, boolean paramBoolean) {
        if (this.noDrag && this.touchState != 1 && this.startTouch == null && this.gestureDetector != null && this.gestureDetector.onTouchEvent(paramMotionEvent))
            return true;
        return paramBoolean;
    }

    /**
     * Needs a selection, isEditable false and a detector.
     */
    protected boolean isRotateAllowed(BaseItem paramBaseItem) {
        return (paramBaseItem != null && !isEditable() && this.gestureDetector != null);
    }

    /**
     * The threshold is getTargetZoomScale when the light effect is visible and an image exists,
     * else 0.1. An image scaled below it gets an ItemScaleAnimation back to getTargetZoomScale,
     * posted on the given view; scale 0.08 with no light effect, for example, posts one. Returns
     * true when posted.
     */
    protected boolean checkAutoRotate(View paramView, boolean paramBoolean) {
        float f;
        GridImageItem gridImageItem = ItemUtils.getImageItem();
        if (this.itemListener != null && this.itemListener.isLightFxVisible() && gridImageItem != null) {
            f = this.itemListener.getTargetZoomScale();
        } else {
            f = 0.1F;
        }
        if (gridImageItem instanceof GridImageItem && gridImageItem.getScale() < f) {
            gridImageItem.getBoundsRect();
            if (this.itemListener != null) {
                ItemScaleAnimation itemScaleAnimation = new ItemScaleAnimation(this, gridImageItem, this.itemListener.getTargetZoomScale(), this.itemListener.isLightFxVisible());
                paramView.post(itemScaleAnimation);
                return true;
            }
        }
        return paramBoolean;
    }

    /**
     * Moves the image or the light effect guide by the detector's drag offsets; a selected timed
     * item is moved in onTouch instead. Needs a selection and dragEnabled.
     */
    @Override
    public void onDrag(MotionEvent paramMotionEvent, float paramFloat1, float paramFloat2) {
        BaseItem baseItem = ItemHolder.getInstance().getSelectedItem();
        if (baseItem == null)
            return;
        if (baseItem instanceof BaseTimedItem)
            return;
        if (!this.dragEnabled)
            return;
        GridImageItem gridImageItem = (GridImageItem)this.itemHolder.imageItem;
        if (paramMotionEvent.getPointerCount() != 1 && baseItem instanceof WarpPhotoItem && ((WarpPhotoItem)baseItem).isDragging())
            gridImageItem = (GridImageItem)this.itemHolder.imageItem;
        // One finger while the light effect controller is active moves only the guide.
        if (paramMotionEvent.getPointerCount() == 1 && LightFxTouchController.isActive()) {
            this.guideHelper.translate(paramFloat1, paramFloat2);
            invalidate();
            return;
        }
        if (gridImageItem == null)
            return;
        // With no OperationListener or a size ratio of 0, the image is not moved; the view only
        // redraws.
        if (this.operationListener != null && ItemUtils.getSizeRatio() != 0.0F) {
            boolean bool1 = this.operationListener.isFreeMove();
            // The snapped offset replaces the raw one only in free-move mode.
            PointF pointF2 = this.snapHelper.snap(paramFloat1, paramFloat2, gridImageItem.gridLayout.getBoundsRect(), gridImageItem.getBoundsRect());
            float f = paramFloat1;
            if (bool1)
                f = pointF2.x;
            float f1 = paramFloat2;
            if (bool1)
                f1 = pointF2.y;
            // Outside the light effect, an alignment result of two values overrides the offset; it
            // is computed from the raw offset, not the snapped one.
            if (this.itemListener.isNotInLightFx()) {
                float[] arrayOfFloat = this.alignHelper.align(getContext(), this.gestureDetector, gridImageItem, paramFloat1, paramFloat2);
                if (arrayOfFloat.length == 2) {
                    f = arrayOfFloat[0];
                    f1 = arrayOfFloat[1];
                }
            }
            // When guideHelper takes the move, MoveHelper follows and the align lines update, each
            // hidden unless free move snapped on that axis. Otherwise the image and TransformState
            // move, and setEditLayoutProgress gets 64.
            if (this.guideHelper.translate(f, f1)) {
                this.moveHelper.translate(f, f1);
                notifyEditChanged(!bool1 || !this.snapHelper.isSnappedX(), !bool1 || !this.snapHelper.isSnappedY());
            } else {
                gridImageItem.translate(f, f1);
                TransformState.translateBy(f, f1);
                if (this.itemListener != null)
                    this.itemListener.setEditLayoutProgress(64);
            }
        }
        invalidate();
    }

    /**
     * Scales the selection by the detector's factor around the focus, with separate rules for
     * timed items and for the image.
     */
    @Override
    public void onScale(MotionEvent paramMotionEvent, float scale, float focusX, float focusY) {
        if (!ItemUtils.hasSelectedItem()) {
            return;
        }
        BaseItem item = ItemUtils.getSelectedItem();
        boolean isWarp = item instanceof WarpPhotoItem;
        if (isWarp && !((WarpPhotoItem) item).isDragging()) {
            // a pointer outside the warp item but on the image hands selection back to the image
            for (int i = 0; i < paramMotionEvent.getPointerCount(); i++) {
                float x = paramMotionEvent.getX(i);
                float y = paramMotionEvent.getY(i);
                GridImageItem gridImageItem = ItemUtils.getImageItem();
                // Only the selection changes; the local item stays the warp item for the rest of
                // this call.
                if (!item.containsPoint(x, y) && gridImageItem.containsPoint(x, y)) {
                    ((WarpPhotoItem) item).setDisabled(false);
                    ItemUtils.setSelectedItem(gridImageItem);
                }
            }
        }
        if (item instanceof BaseTimedItem) {
            // Fixed-layout text never scales. Shrinking always applies; growing only while scale
            // is below max(minItemSize, 5). Example: 4.9 times 1.1 becomes 5.39, and the next
            // growth is refused.
            if ((!(item instanceof TextItem) || !((TextItem) item).isFixedLayout())
                    && (item.getScale() < Math.max(this.minItemSize, 5.0F) || scale < 1.0F)) {
                item.setScale((double) (item.getScale() * scale));
                item.scaleItem(scale, focusX, focusY);
                item.dirty = true;
                ViewUtils.refresh(this);
            }
            return;
        }
        // Image path, also taken for a light effect item or a dragging warp item; it always scales
        // the image item.
        if (item instanceof GridImageItem || item instanceof LightFxItem || isWarp && ((WarpPhotoItem) item).isDragging()) {
            BaseItem imageItem = ItemUtils.getImageItem();
            // Shrinking below getMinScale is refused unless the OperationListener allows scaling;
            // isEditable and noDrag block the path, and growth has the same limit as for timed
            // items.
            if (imageItem != null && (this.operationListener != null && this.operationListener.isScaleAllowed() || !(imageItem.getScale() * scale < imageItem.getMinScale()))
                    && !isEditable() && !this.noDrag
                    && (ItemUtils.getImageItem().getScale() < Math.max(this.minItemSize, 5.0F) || scale < 1.0F)) {
                this.moveHelper.scaleAt(scale, focusX, focusY);
                // When guideHelper does not take the scale and the size ratio is positive, the
                // image scales around its pivot and TransformState zooms; 64 goes to
                // setEditLayoutProgress.
                if (!this.guideHelper.scaleAt(scale, focusX, focusY) && ItemUtils.getSizeRatio() > 0.0F) {
                    imageItem.setScale((double) (imageItem.getScale() * scale));
                    imageItem.scaleItem(scale, imageItem.getPivotX(), imageItem.getPivotY());
                    TransformState.zoomBy(scale);
                    if (this.itemListener != null)
                        this.itemListener.setEditLayoutProgress(64);
                }
                // With the light effect active, alignment may shift the result; the guide takes
                // the shift if its translate returns true, otherwise the image does, and
                // MoveHelper always follows.
                if (this.itemListener != null && this.itemListener.isLightFxActive()) {
                    float[] arrayOfFloat = this.alignHelper.align(imageItem);
                    if (arrayOfFloat.length == 2) {
                        if (!this.guideHelper.translate(arrayOfFloat[0], arrayOfFloat[1]))
                            imageItem.translate(arrayOfFloat[0], arrayOfFloat[1]);
                        this.moveHelper.translate(arrayOfFloat[0], arrayOfFloat[1]);
                    }
                }
                imageItem.dirty = true;
                ViewUtils.refresh(this);
            }
        }
    }

    /**
     * Renders the scene without the selected item into pickBitmap, then turns on color-pick mode
     * and samples the view center. The snapshot is allocated view-sized only when not valid. Under
     * EditActivity the player frame arrives in a callback that draws it plus the active, visible,
     * unselected timed items; elsewhere each visible, active item except the selection is drawn,
     * the image through its GPU filter.
     */
    public void startColorPick(ColorPickListener colorPickListener) {

        if (!BitmapUtils.isValid(this.pickBitmap))
            try {
                this.pickBitmap = BitmapUtils.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            } catch (Exception exception) {
                exception.printStackTrace();

            }
        // Without a snapshot the mode is not entered and the listener is not kept.
        if (!BitmapUtils.isValid(this.pickBitmap))
            return;
        try {
            Canvas canvas = new Canvas(this.pickBitmap);
            try {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);

                if (getContext() instanceof EditActivity) {

                    ((EditActivity) getContext()).capturePlayerFrame(playComposition -> {
                        canvas.drawBitmap(playComposition, 0, 0, null);
                        for (BaseItem baseItem1 : ItemUtils.getItems()) {
                            if (baseItem1 instanceof BaseTimedItem &&
                                    baseItem1.isVisible() && !baseItem1.selected && baseItem1.isActiveAt(this.playbackTime))
                                baseItem1.draw(canvas);
                        }

                    });
                } else {
                    for (BaseItem baseItem : ItemUtils.getItems()) {

                        if (baseItem.isVisible() && baseItem != ItemUtils.getSelectedItem() && (!(baseItem instanceof BaseTimedItem) || baseItem.isActiveAt(this.playbackTime))) {
                            if (baseItem instanceof GridImageItem) {
                                GridImageItem gridImageItem = (GridImageItem) baseItem;
                                Logger2.debug("GridImageItem", "draw4Palette");
                                Bitmap bitmap = gridImageItem.gpuFilter.applyFilter(gridImageItem.getBitmap(), false, true);
                                canvas.save();
                                try {
                                    canvas.drawBitmap(bitmap, gridImageItem.matrix, gridImageItem.bitmapPaint);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                    
                                }
                                canvas.restore();
                                continue;
                            }
                            baseItem.draw(canvas);
                        }
                    }
                }
            } catch (Exception exception) {
                AppUtils.logException(exception);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }

        this.colorPickListener = colorPickListener;

        // Sizes in px at density 3: cells 9, strokes 6, radius 120.
        this.pickPoint = new Point();
        this.pickCellSize = DensityUtils.dipToPx(getContext(), 3.0F);
        this.pickStrokeWidth = DensityUtils.dipToPx(getContext(), 2.0F);
        this.pickRadius = DensityUtils.dipToPx(getContext(), 40.0F);
        updatePickedColor(getWidth() / 2, getHeight() / 2);
    }

    /**
     * pickPoint moves first; getPixel throws IllegalArgumentException outside the bitmap, which is
     * caught, so the loupe follows the finger but keeps the last color. A pixel value of 0 is not
     * reported.
     */
    private void updatePickedColor(int paramInt1, int paramInt2) {
        if (!BitmapUtils.isValid(this.pickBitmap))
            return;
        try {
            this.pickPoint.set(paramInt1, paramInt2);
            this.pickedColor = this.pickBitmap.getPixel(paramInt1, paramInt2);
            if (this.colorPickListener != null && this.pickedColor != 0)
                this.colorPickListener.onColorPicked(this.pickedColor);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Tells the listener, leaves color-pick mode and recycles the snapshot through BitmapUtils;
     * startColorPick builds a new one when BitmapUtils.isValid rejects it.
     */
    public void cancelColorPick() {
        if (this.colorPickListener != null)
            this.colorPickListener.onPickCancel();
        this.colorPickListener = null;
        this.pickPoint = null;
        BitmapUtils.recycle(this.pickBitmap);
    }

    public void setEditMode(boolean enabled) {

    }
}
