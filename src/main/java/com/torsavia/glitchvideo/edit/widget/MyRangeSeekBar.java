/*
 * Draws a horizontal range selector with two handles over a content area that drawContent fills,
 * and turns touches into fractional start and end values for a
 * RangeSeekBarView.OnRangeChangeListener. minValue and maxValue are fractions of the content width
 * between two horizontal paddings. onDraw and onTouchEvent each convert them to pixels the same
 * way, shifted left by scrollOffset. A press stores the left handle, right handle or whole range
 * in mode, which every later move, auto-scroll tick and listener call reads. Holding still posts
 * scrollRunnable to rescale the content by widthScale, and dragging a handle into an edge padding
 * repeats autoScrollRunnable every 16 ms until the finger leaves that edge or lifts.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.RangeSeekBarView;
import unnamed.TextureUtils;
import unnamed.ViewUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class MyRangeSeekBar extends View implements RangeSeekBarView {

    // 0: idle, 1: left handle, 2: right handle, 3: whole range
    private int mode;
    /**
     * Selection as fractions of the padded drawing span; the setters store them unclamped, while
     * handle drags keep minValue from passing the right handle's x.
     */
    protected float minValue = 0, maxValue = 1;
    protected Paint paint;
    protected int leftHandleX;
    /**
     * Recomputed on every onDraw from the fractions minus scrollOffset; the touch code computes
     * its own positions and never reads these.
     */
    protected int rightHandleX; // 相对于可见区域的坐标
    protected RangeSeekBarView.OnRangeChangeListener listener;
    protected float lastTouchX = 0;
    /**
     * Twice the handle width on each side of the content; a handle dragged into this strip at
     * either view edge starts auto-scrolling.
     */
    protected int horizontalPadding;
    protected int verticalPadding;
    /**
     * Pixels the content is shifted left; only scrollRunnable and autoScroll change it, and ending
     * a handle drag resets it to 0.
     */
    protected int scrollOffset;
    /**
     * Full content width in pixels; onDraw falls back to the measured width while it is not
     * positive, and scrollRunnable sets it to the measured width times widthScale.
     */
    protected int contentWidth;
    protected float widthScale;
    /**
     * Pixel value of 3 dp, the auto-scroll distance per 16 ms frame; scrollSpeed holds it with a
     * sign for the edge being scrolled toward.
     */
    protected int scrollStepDp = 0;
    protected int scrollSpeed = 0;
    /**
     * Updated on every touch event, not just the first; autoScroll adds scrollOffset to it so the
     * handle follows a stationary finger while the content moves under it.
     */
    protected float touchStartX = 0;
    protected Runnable scrollRunnable;
    protected Runnable autoScrollRunnable;
    protected int handleWidth;
    /**
     * Twice the corner radius; onDraw extends the top and bottom line span this far past each
     * handle.
     */
    protected  int handleTouchWidth;
    private Bitmap handleBitmap;
    private int cornerRadius;
    private Matrix flipMatrix;

    public MyRangeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public MyRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Start of the current auto-scroll timing window in milliseconds; 0 means no edge scroll is
     * running, and the first edge move sets it to now.
     */
    private long lastScrollTime = 0;

    public MyRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sizes chain from two dp values: handleTouchWidth is twice cornerRadius, verticalPadding
     * equals it, and horizontalPadding is twice handleWidth, so a 32 px handle leaves 64 px of
     * padding per side.
     */
    protected void init(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        cornerRadius = TextureUtils.dpToPx(context, 2f);
        handleTouchWidth = cornerRadius << 1;
        handleWidth = TextureUtils.dpToPx(context, 16f);
        verticalPadding = cornerRadius;
        horizontalPadding = handleWidth << 1;
        widthScale = 1f;
        scrollOffset = 0;
        scrollStepDp = TextureUtils.dpToPx(context, 3f);
        // Runs 500 ms after a press or after the last move larger than 2 dp, then rescales
        // contentWidth and makes the dragged handle's fraction the scroll fraction, e.g. width
        // 1000, widthScale 3 and minValue 0.5 give contentWidth 3000 and offset 1000.
        scrollRunnable = () -> {
            contentWidth = (int) (getMeasuredWidth() * widthScale);
            ViewUtils.postInvalidateOnAnimation(this);
            if (mode == 1) {
                scrollOffset = (int) ((contentWidth - getMeasuredWidth()) * minValue);
            } else if (mode == 2) {
                scrollOffset = (int) ((contentWidth - getMeasuredWidth()) * maxValue);
            }
        };
        // Reschedules itself only while a single handle is dragged, so a lifted finger (mode 0) or
        // a range drag ends the loop.
        autoScrollRunnable = () -> {
            autoScroll();
            if (mode == 1 || mode == 2) {
                scheduleAutoScroll();
            }
        };
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.v5);
        flipMatrix = new Matrix();
    }

    /**
     * Visible part of the content in view coordinates: the padded content span shifted by
     * scrollOffset, cut to the view and inset by verticalPadding; with no scroll, contentWidth
     * 1000 and padding 64 it spans x 64 to 936.
     */
    protected Rect getClipRect() {
        Rect rect = new Rect();
        rect.left = Math.max(horizontalPadding - scrollOffset, 0);
        rect.right = Math.min(contentWidth - scrollOffset - horizontalPadding, getMeasuredWidth());
        rect.top = verticalPadding;
        rect.bottom = getMeasuredHeight() - verticalPadding;
        return rect;
    }

    /**
     * Empty hook; onDraw calls it clipped to getClipRect and translated so x 0 is the content
     * start while that start is on screen.
     */
    protected void drawContent(Canvas canvas) {

    }

    @Override
    public void destroy() {

    }

    /**
     * Returns 0 and draws no playhead.
     */
    @Override
    public int updatePlayPosition(long time) {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // contentWidth may still be 0 before any rescale, so the view width stands in.
        if (contentWidth <= 0) {
            contentWidth = getMeasuredWidth();
        }
        // Same mapping as onTouchEvent: contentWidth 1000 and padding 64 give an 872 px span, so
        // minValue 0.25 puts the left handle at 218 + 64 = 282 before scrollOffset is subtracted.
        int contentDrawWidth = contentWidth - (horizontalPadding << 1);
        int minPosX = (int) (minValue * contentDrawWidth) + horizontalPadding;
        int maxPosX = (int) (maxValue * contentDrawWidth) + horizontalPadding;
        leftHandleX = (int) (minPosX - scrollOffset);
        rightHandleX = (int) (maxPosX - scrollOffset);

        canvas.save();
        canvas.clipRect(getClipRect());
        int leftPadding = horizontalPadding - scrollOffset;
        if (leftPadding > 0) {
            canvas.translate(leftPadding, 0);
        }

        // 绘制具体内容
        drawContent(canvas);

        canvas.restore();
        // === 绘制遮罩 ===
        canvas.save();
        // Dims content outside the selection, from the content's left edge to the left handle and
        // from the right handle to the content's right edge, in view coordinates.
        drawDimmedRegion(canvas, horizontalPadding - scrollOffset, leftHandleX);
        drawDimmedRegion(canvas, rightHandleX, contentWidth - horizontalPadding - scrollOffset);

        int actualLeftX = leftHandleX;
        int actualRightX = rightHandleX;
        // Handles are skipped once the bitmap is missing or recycled; the left white bar lies left
        // of leftHandleX and the right one right of rightHandleX, so both sit outside the
        // selection.
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            int y = (getMeasuredHeight() - handleBitmap.getHeight()) >> 1;

            canvas.save();
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(actualLeftX - handleWidth, 0, actualLeftX, getMeasuredHeight(), cornerRadius, cornerRadius, paint);
            canvas.drawRoundRect(actualRightX, 0, actualRightX + handleWidth, getMeasuredHeight(), cornerRadius, cornerRadius, paint);

            canvas.drawBitmap(handleBitmap, actualLeftX - handleWidth, y, null);
            flipMatrix.reset();
            // The one bitmap is rotated 180 degrees about its own centre, then moved to the right
            // handle, giving a mirrored copy.
            flipMatrix.postRotate(180, handleBitmap.getWidth() >> 1, handleBitmap.getHeight() >> 1);
            flipMatrix.postTranslate(actualRightX, y);
            canvas.drawBitmap(handleBitmap, flipMatrix, null);
            canvas.restore();
        }

        // The top and bottom lines span both handles plus handleTouchWidth, cut to the view width.
        int startX = leftHandleX - handleTouchWidth;
        int endX = rightHandleX + handleTouchWidth;

        startX = Math.max(startX, 0);
        endX = Math.min(endX, getMeasuredWidth());

        if (endX - startX > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(startX, 0, endX, 0, paint);
            canvas.drawRect(startX, getMeasuredHeight(), endX, getMeasuredHeight(), paint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        // Positions are in content coordinates, so event x values get scrollOffset added before
        // they are compared.
        int contentDrawWidth = contentWidth - (horizontalPadding << 1);
        int minPosX = (int) (minValue * contentDrawWidth) + horizontalPadding;
        int maxPosX = (int) (maxValue * contentDrawWidth) + horizontalPadding;
        touchStartX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // isTouchingRange returns false unless overridden, so a press picks a handle; the
                // delayed scrollRunnable fires only if the finger then rests for 500 ms.
                if (!isTouchingRange(lastTouchX)) {
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(scrollRunnable);
                        handler.postDelayed(scrollRunnable, 500);
                    }
                } else {
                    mode = 3;
                    notifyTouchStart();
                    dragRange(contentDrawWidth, lastTouchX);
                    ViewUtils.postInvalidateOnAnimation(this);
                    // Range mode returns early; moveSelected calls dragRange a second time with
                    // the scroll-adjusted x.
                    return moveSelected(event.getX() + scrollOffset, contentDrawWidth, minPosX, maxPosX);
                }
                float realX = event.getX() + scrollOffset;
                // ========== touchX 固定参考点 ==========
                float touchX = realX;
                float deltaLeft = Math.abs(touchX - minPosX);
                float deltaRight = Math.abs(touchX - maxPosX);
                // The nearer handle wins. When both sit at 1 the left one is taken, when both sit
                // at 0 the right one; on an exact tie, e.g. both at 300 px, a touch at 290 moves
                // the left handle and one at 310 the right.
                if (deltaLeft < deltaRight || (minValue >= 1 && maxValue >= 1)) {
                    mode = 1;
                    notifyTouchStart();
                    moveMinHandle(contentDrawWidth, maxPosX, touchX);
                    ViewUtils.postInvalidateOnAnimation(this);
                } else if ((deltaLeft > deltaRight) || (minValue <= 0 && maxValue <= 0)) {
                    mode = 2;
                    notifyTouchStart();
                    moveMaxHandle(contentDrawWidth, minPosX, touchX);
                    ViewUtils.postInvalidateOnAnimation(this);
                } else if (deltaLeft == deltaRight) {
                    if (realX < minPosX) {
                        mode = 1;
                        notifyTouchStart();
                        moveMinHandle(contentDrawWidth, maxPosX, touchX);
                        ViewUtils.postInvalidateOnAnimation(this);
                    } else if (realX >= minPosX) {
                        mode = 2;
                        notifyTouchStart();
                        moveMaxHandle(contentDrawWidth, minPosX, touchX);
                        ViewUtils.postInvalidateOnAnimation(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a handle drag cancels the pending rescale and restores the unscaled,
                // unscrolled layout; the auto-scroll loop stops on its own once mode is 0.
                if (mode != 3) {
                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(scrollRunnable);
                    }
                    contentWidth = getMeasuredWidth();
                    scrollOffset = 0;
                    ViewUtils.postInvalidateOnAnimation(this);
                }
                // The listener receives the mode of the gesture that is ending, before mode is
                // cleared.
                notifyTouchEnd();
                mode = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode != 3) {
                    float moveX = event.getX();
                    // While unscaled, any move over 2 dp restarts the 500 ms timer, so
                    // scrollRunnable fires only after the finger rests.
                    if (contentWidth <= getMeasuredWidth()) {
                        if (Math.abs(lastTouchX - moveX) > TextureUtils.dpToPx(getContext(), 2f)) {
                            lastTouchX = moveX;
                            Handler handler = getHandler();
                            if (handler != null) {
                                handler.removeCallbacks(scrollRunnable);
                                handler.postDelayed(scrollRunnable, 500);
                            }
                        }
                    }
                    // Inside the left or right padding the content scrolls toward that edge;
                    // elsewhere the loop is cancelled and lastScrollTime cleared so the next edge
                    // entry restarts timing. The autoScroll call just after lastScrollTime is set
                    // returns at once, since under 16 ms have passed.
                    if (event.getX() < horizontalPadding) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }
                        scrollSpeed = -scrollStepDp;
                        autoScroll();
                        scheduleAutoScroll();
                    } else if (event.getX() > getMeasuredWidth() - horizontalPadding) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }
                        scrollSpeed = scrollStepDp;
                        scheduleAutoScroll();
                        autoScroll();
                    } else {
                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(autoScrollRunnable);
                        }
                        lastScrollTime = 0;
                    }
                }
                // Runs for every mode, including range drags and handle drags during auto-scroll,
                // with x converted to content coordinates.
                return moveSelected(event.getX() + scrollOffset, contentDrawWidth, minPosX, maxPosX);
        }
        return true;
    }

    /**
     * Replaces any pending tick so at most one autoScrollRunnable is queued; does nothing while
     * the view has no handler.
     */
    private void scheduleAutoScroll() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 16);
        }
    }

    /**
     * Scrolls by scrollSpeed for each whole 16 ms frame since lastScrollTime, clamps the offset,
     * then moves the dragged handle to the finger's spot in the scrolled content. With a 6 px step
     * and 40 ms elapsed it scrolls 12 px and advances lastScrollTime by 32 ms, carrying 8 ms into
     * the next tick.
     */
    private void autoScroll() {
        if (mode != 1 && mode != 2) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastScrollTime < 16) return; // 限制帧率

        int contentDrawWidth = contentWidth - horizontalPadding * 2;
        int minPosX = (int) (minValue * contentDrawWidth) + horizontalPadding;
        int maxPosX = (int) (maxValue * contentDrawWidth) + horizontalPadding;
        int scrollPerFrame = (int) (scrollSpeed * ((now - lastScrollTime) / 16L));
        if (mode == 1) {
            scrollOffset = clampScrollOffset(scrollOffset + scrollPerFrame, true);
            float touchX = touchStartX + scrollOffset;
            moveSelected(touchX, contentDrawWidth, minPosX, maxPosX);
        } else if (mode == 2) {
            scrollOffset = clampScrollOffset(scrollOffset + scrollPerFrame, false);
            float touchX = touchStartX + scrollOffset;
            moveSelected(touchX, contentDrawWidth, minPosX, maxPosX);
        }

        // advance by whole 16 ms frames only
        lastScrollTime += ((now - lastScrollTime) / 16L) * 16L;
    }

    /**
     * Sends the converted x to whichever gesture mode is active; in mode 0 it moves nothing but
     * still reports the event as handled.
     */
    private boolean moveSelected(float touchX, int contentDrawWidth, int minPosX, int maxPosX) {
        if (mode == 1) {
            moveMinHandle(contentDrawWidth, maxPosX, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
            return true;
        } else if (mode == 2) {
            moveMaxHandle(contentDrawWidth, minPosX, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
            return true;
        } else if (mode == 3) {
            dragRange(contentDrawWidth, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
        }
        return true;
    }

    /**
     * Stores the value as given, with no clamp to 0..1 or to the other handle, and redraws.
     */
    @Override
    public void setLeftProgress(float left) {
        this.minValue = left;
        invalidate();
    }

    @Override
    public void setRightProgress(float right) {
        this.maxValue = right;
        invalidate();
    }

    @Override
    public void setOnRangeChangeListener(RangeSeekBarView.OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the current mode and a position of 0; in mode 3 the value is the dragged fraction, not
     * a handle value.
     */
    protected void notifyProgressChanged(float min) {
        if (listener != null) listener.onRangeChanged(this, mode, min, 0);
    }

    /**
     * Hook for a press inside the selection; returning true starts a whole-range drag.
     */
    protected boolean isTouchingRange(float x) {
        return false;
    }

    protected void notifyTouchStart() {
        if (listener != null) {
            listener.onStartTrackingTouch(this, mode);
        }
    }

    protected void notifyTouchEnd() {
        if (listener != null) {
            listener.onStopTrackingTouch(this, mode);
        }
    }

    /**
     * contentWidth here is the padded drawing span, shadowing the field. The touch is clamped to
     * the span start and the right handle's x, then becomes a fraction: padding 64, span 872,
     * touch 500 and right handle 700 give (500 - 64) / 872 = 0.5.
     */
    private void moveMinHandle(float contentWidth, float oppositeX, float touchX) {
        int minPx = horizontalPadding;
        float maxPx = horizontalPadding + contentWidth;
        float newX;
        if (touchX < minPx) newX = minPx;
        else if (touchX > oppositeX) newX = oppositeX;
        else if (touchX > maxPx) newX = maxPx;
        else newX = touchX;
        minValue = (newX - horizontalPadding) / contentWidth;
        notifyProgressChanged(minValue);
    }

    /**
     * The parameter shadows the field, which still holds the current offset. For the left handle,
     * scrolling left stops at 0 and scrolling right at maxPosX minus the view width, keeping the
     * right handle at or past the right edge. For the right handle, scrolling left stops at
     * minPosX and scrolling right at contentWidth minus the view width. An offset already past the
     * inner limit is not moved further.
     */
    private int clampScrollOffset(int scrollOffset, boolean isLeft) {
        int contentDrawWidth = contentWidth - (horizontalPadding << 1);
        float minPosX = (int) (minValue * contentDrawWidth) + horizontalPadding;
        float maxPosX = (int) (maxValue * contentDrawWidth) + horizontalPadding;
        if (isLeft) {
            // 左 handle：最小 scrollOffset = 0；最大 scrollOffset ≤ maxPosX - view宽度
            if (scrollSpeed < 0) {
                return Math.max(0, scrollOffset);
            } else {
                return Math.min(Math.max((int) maxPosX - getMeasuredWidth(), this.scrollOffset), scrollOffset);
            }
        } else {
            // 右 handle：不能超过 contentWidth - view宽度，不能小于 minPosX
            if (scrollSpeed < 0) {
                return Math.max(Math.min((int) minPosX, this.scrollOffset), scrollOffset);
            } else {
                return Math.min(contentWidth - getMeasuredWidth(), scrollOffset);
            }
        }
    }


    /**
     * Clamps the touch between the left handle's x and the end of the span, then stores maxValue
     * the way moveMinHandle stores minValue.
     */
    private void moveMaxHandle(float contentWidth, float oppositeX, float touchX) {
        float maxPx = horizontalPadding + contentWidth;
        float newX;

        if (touchX < oppositeX) newX = oppositeX;
        else if (touchX > maxPx) newX = maxPx;
        else newX = touchX;

        maxValue = (newX - horizontalPadding) / contentWidth;
        notifyProgressChanged(maxValue);
    }

    /**
     * Turns the touch into a fraction, clamps it into the current selection and only reports it
     * with mode 3; minValue and maxValue stay unchanged, and a zero span returns before dividing.
     */
    private void dragRange(float contentWidth, float touchX) {
        if (contentWidth == 0) return;
        float min = (touchX - horizontalPadding) / contentWidth;
        if (min < minValue) min = minValue;
        if (min > maxValue) min = maxValue;
        notifyProgressChanged(min);
    }

    /**
     * Cuts the band to the view, skips it when empty and fills only between the vertical paddings.
     */
    private void drawDimmedRegion(Canvas canvas, int startX, int endX) {
        startX = Math.max(startX, 0);
        endX = Math.min(endX, getMeasuredWidth());
        if (endX - startX <= 0) return;

        paint.setColor(0xCC272727);
        canvas.drawRect(startX, verticalPadding, endX, getMeasuredHeight() - verticalPadding, paint);
    }
}
