/*
 * Shows a bitmap scaled to fit and centred, with the parts outside the crop frame shaded and a
 * white outline round the frame. imageRect is the bitmap's place on screen and is worked out again
 * from the view and bitmap sizes before every draw and touch. cropRect holds the frame as
 * fractions of that rectangle. Touches pick a handle on down, turn pixel moves into fractions on
 * move, and change cropRect through moveBy, which keeps it inside 0..1.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BitmapUtils;

/**
 * The crop screen's photo, fitted into the view, with the kept part framed. Dragging near a corner
 * moves that corner, dragging inside the frame moves the frame. The frame is kept as fractions of
 * the photo (0..1), at least a tenth of it each way.
 */
public class CropImageView extends View {
    /**
     * The smallest frame width or height as a fraction of the photo; only corner drags hold to it.
     */
    private static final float MIN_SIZE = 0.1f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as the whole photo; the values are fractions, not pixels.
     */
    private final RectF cropRect = new RectF(0, 0, 1, 1);
    private final RectF imageRect = new RectF();
    /**
     * The distance in pixels within which a touch counts as grabbing a corner.
     */
    private final float touchSlop;
    private Bitmap bitmap;
    /**
     * The corner being dragged (0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom), 4 for the
     * whole frame, -1 for none.
     */
    private int dragging = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 24 dp, for example 72 px on a density-3 screen.
        touchSlop = 24 * density;
        shadePaint.setColor(0x99000000);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        requestLayout();
        invalidate();
    }

    /**
     * The kept part as fractions of the photo.
     */
    public RectF getCropRect() {
        // Returns a copy, so a caller cannot change the frame without going through setCropRect.
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        // The values are copied as given; the 0..1 and MIN_SIZE limits are applied only while
        // dragging.
        cropRect.set(rect);
        invalidate();
    }

    /**
     * Fits the whole bitmap inside the view: with a 1000x500 view and a 2000x2000 bitmap the scale
     * is min(0.5, 0.25) = 0.25, giving 500x500 at left 250, top 0.
     */
    private void updateImageRect() {
        // An empty rectangle here tells onDraw to draw nothing and onTouchEvent to ignore the
        // touch.
        if (!BitmapUtils.isValid(bitmap) || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    /**
     * Turns the fractional frame into screen pixels: left 0.1 on the 500 px wide image above is
     * 250 + 50 = 300.
     */
    private RectF frameOnScreen() {
        return new RectF(imageRect.left + cropRect.left * imageRect.width(),
                imageRect.top + cropRect.top * imageRect.height(),
                imageRect.left + cropRect.right * imageRect.width(),
                imageRect.top + cropRect.bottom * imageRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked out on every draw, so a new bitmap or a new view size is picked up without any
        // other hook.
        updateImageRect();
        if (imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF frame = frameOnScreen();
        // The top and bottom bands are full width; the side bands only cover the height between
        // them, so no area is shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same check as in onDraw, since a touch can come before the first draw or after the
        // bitmap changes.
        updateImageRect();
        if (imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = findHandle(x, y);
                lastX = x;
                lastY = y;
                // The gesture is taken only when it starts on a corner or inside the frame;
                // anything else goes to other views.
                return dragging != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragging != -1) {
                    // Divides the pixel move by the image size so it is in fractions: 50 px on a
                    // 500 px wide image is 0.1.
                    moveBy((x - lastX) / imageRect.width(), (y - lastY) / imageRect.height());
                    // Keeps the last point so each move adds only what changed since the previous
                    // event.
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture clears the handle, so later moves without a new down do
                // nothing.
                dragging = -1;
                return true;
            default:
                return false;
        }
    }

    private int findHandle(float x, float y) {
        RectF frame = frameOnScreen();
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        // Corners are tried before the inside test, so a touch near a corner resizes rather than
        // moves; if corners overlap on a small frame, the first in order 0..3 wins.
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= touchSlop && Math.abs(y - corners[i][1]) <= touchSlop) {
                return i;
            }
        }
        return frame.contains(x, y) ? 4 : -1;
    }

    /**
     * Moves the dragged corner or the frame by dx, dy photo fractions, kept inside the photo.
     */
    private void moveBy(float dx, float dy) {
        if (dragging == 4) {
            // Limits the move so the frame stays inside the photo: with left 0.2 and right 0.9, dx
            // 0.3 becomes min(0.3, 0.1) = 0.1.
            dx = Math.max(-cropRect.left, Math.min(dx, 1 - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, 1 - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        // Corners 0 and 3 own the left edge, 1 and 2 the right.
        if (dragging == 0 || dragging == 3) {
            // The left edge stays at 0 or more and at least MIN_SIZE left of the right edge: right
            // 0.5 with left 0.3 + 0.25 gives min(0.55, 0.4) = 0.4.
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - MIN_SIZE));
        } else {
            cropRect.right = Math.min(1, Math.max(cropRect.right + dx, cropRect.left + MIN_SIZE));
        }
        // Corners 0 and 1 own the top edge, 2 and 3 the bottom.
        if (dragging == 0 || dragging == 1) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - MIN_SIZE));
        } else {
            cropRect.bottom = Math.min(1, Math.max(cropRect.bottom + dy, cropRect.top + MIN_SIZE));
        }
    }
}
