/*
 * Draws a horizontal strip of text clips, each a pixel span with a thumb at each end, top and
 * bottom borders and its text clipped between the thumbs, and turns touches into edge resizing,
 * whole-clip moves and taps. On ACTION_DOWN the clip under the finger becomes selectedRange, and
 * its list neighbours become leftRange and rightRange, which bound every later drag. An edge grab
 * moves leftFraction or rightFraction through applyDrag; a 500 ms hold inside a clip sets
 * dragActive, so moves shift the clip's pixels in adjustRange. Near either screen edge, autoScroll
 * repeats every 16 ms through the Handler.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.RangeSeekBarView;
import unnamed.TextureUtils;
import unnamed.ViewUtils;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextRangeSeekBar extends View implements RangeSeekBarView {
    protected RangeSeekBarView.OnRangeChangeListener listener;
    /**
     * Selected span edges as fractions of the track width; init sets 0 and 1, and updatePositions
     * refills them from the selected clip's startPx and endPx divided by getMaxWidth().
     */
    protected float leftFraction;
    protected float rightFraction;
    protected Paint bodyPaint;
    protected Paint bitmapPaint;
    protected Paint textPaint;
    /**
     * Height of the top and bottom border strips and the vertical inset of getClipRect; init sets
     * it to cornerRadius.
     */
    protected int verticalPadding;
    protected int innerPadding;
    protected int textOffset;
    protected int horizontalPadding;
    /**
     * Logical track width, which zoomRunnable may set beyond the measured width; onDraw replaces a
     * value of 0 or less with the measured width.
     */
    protected int viewWidth;
    protected int thumbWidth;
    /**
     * Selected span edges in view coordinates, offset by horizontalPadding and shifted left by
     * scrollX; isTouchInside and isOutside test touches against them.
     */
    protected int leftX;
    protected int rightX;
    protected float touchX;
    protected int scrollX;
    protected int scrollStep;
    /**
     * Signed step for the next autoScroll: minus scrollStep in the left screen zone, plus
     * scrollStep in the right one.
     */
    protected int scrollDelta;
    protected Runnable autoScrollRunnable;
    protected Runnable zoomRunnable;
    protected float zoom;
    /**
     * Index of the clip drawn as selected, changed only through setSelectedIndex; -1 highlights no
     * clip in a list. Comparing it with the index of selectedRange tells whether a touch picked a
     * different clip.
     */
    private int selectedIndex = -1;
    /**
     * 拖拽标记（拖动左rang，还是右端，还是在选择过程中）
     */
    private int dragMode = 0;
    /**
     * 拖拽方向，1=向左，2=向右
     */
    private int dragDirection = 0;
    /**
     * Current x position while dragging.
     */
    protected float dragOffset;
    /**
     * dragging marks an edge being moved, thumbPressed a touch on the clip body that has not moved
     * 3 px, dragActive a long-press move, autoScrolling a scroll tick that moved the clip, changed
     * an edit not yet reported on release.
     */
    private boolean dragging, thumbPressed, dragActive, vibrated, autoScrolling, changed;
    private int inactiveColor, activeColor, textColor, selectedTextColor;
    private Bitmap thumbBitmap;
    private Matrix rotateMatrix;
    private int dimmedBackgroundColor;
    private int backgroundColor;
    private int cornerRadius;
    private RangeChangeListener releaseListener;
    private RangeDragListener changeListener;
    private float downX;
    private float gestureDownX;
    private Vibrator vibrator;
    private int textSize;
    /**
     * 长按处理
     */
    TimerTask longPressTask;
    Timer longPressTimer;
    /**
     * Clip list from setRanges, read on every draw and touch; ACTION_DOWN calls ranges.size(), so
     * it must be set before the first touch.
     */
    List<TextClip> ranges;
    /**
     * Neighbours of selectedRange in the list; at either end of the list the neighbour is
     * selectedRange itself, which is how the drag code sees that no clip limits that side.
     */
    private TextClip leftRange;
    private TextClip rightRange;
    private TextClip selectedRange;
    /**
     * Time base of autoScroll in milliseconds; 0 means no scroll is running, and the first entry
     * into a screen-edge zone stamps the current time.
     */
    private long lastScrollTime;

    public TextRangeSeekBar(Context context) {
        super(context);
        init(context);
    }

    public TextRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Acts only when the track is not wider than the view and the finger moved more than
     * cornerRadius from the recorded touchX; it then restarts the 500 ms delay, so zoomRunnable
     * runs half a second after the last such move.
     */
    private void updateTouchX(float newXTouch) {
        if (viewWidth <= getMeasuredWidth() && Math.abs(touchX - newXTouch) > cornerRadius) {
            touchX = newXTouch;

            Handler handler = getHandler();
            if (handler != null) {
                handler.removeCallbacks(zoomRunnable);
                handler.postDelayed(zoomRunnable, 500);
            }
        }
    }

    /**
     * Brings selection, neighbours, both fractions and leftX/rightX into line; ACTION_DOWN calls
     * it after picking a clip and onDraw after drawing the list.
     */
    private void updatePositions() {
        // 没有选中时使用最后一个范围
        if (selectedRange == null && ranges != null && !ranges.isEmpty()) {
            int lastRangeIndex = ranges.size() - 1;
            selectedRange = ranges.get(lastRangeIndex);
            updateNeighbors();
        }

        if (selectedRange != null) {
            leftFraction = selectedRange.getStartPx() * 1.0f / selectedRange.getMaxWidth();
            rightFraction = selectedRange.getEndPx() * 1.0f / selectedRange.getMaxWidth();
        }

        int total = (viewWidth - horizontalPadding * 2);
        // Example: viewWidth 1000, horizontalPadding 20, leftFraction 0.25 and scrollX 100 give
        // total 960 and leftX 240 + 20 - 100 = 160.
        leftX = (int) (total * leftFraction) + horizontalPadding - scrollX;
        rightX = (int) (total * rightFraction) + horizontalPadding - scrollX;
    }

    /**
     * 更新周围的范围
     */
    private void updateNeighbors() {
        if (ranges == null || ranges.isEmpty()) {
            leftRange = selectedRange;
            rightRange = selectedRange;
            return;
        }

        // indexOf gives -1 when selectedRange is not in the list; both neighbours then become the
        // first clip.
        int rangeSize = ranges.size();
        int index = ranges.indexOf(selectedRange);
        // Clamping makes the first clip its own left neighbour and the last its own right one;
        // with 3 clips and index 2, leftRange is clip 1 and rightRange is clip 2 itself.
        leftRange = ranges.get(Math.max(0, index - 1));
        rightRange = ranges.get(Math.min(rangeSize - 1, index + 1));
    }

    /**
     * Smallest distance applyDrag keeps between the two edges: twice the thumb width plus
     * innerPadding with no selection, otherwise the selected clip's getScale() times 1000.
     */
    private float getMinGap() {
        if (selectedRange == null) {
            return thumbWidth * 2 + innerPadding;
        } else {
            return selectedRange.getScale() * 1000;
        }
    }

    /**
     * Removing before posting leaves at most one pending autoScrollRunnable on this handler, so
     * repeated move events don't stack scroll ticks.
     */
    private void postAutoScroll() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 16);
        }
    }

    /**
     * Takes one scroll step only while an edge drag or a long-press move runs and at least 16 ms
     * have passed since lastScrollTime.
     */
    private void autoScroll() {
        if (dragMode != MODE_DRAG_START && dragMode != MODE_DRAG_END && !dragActive) {
            return;
        }

        long realElapsed = System.currentTimeMillis() - lastScrollTime;
        long totalElapsed = realElapsed;
        if (totalElapsed < 16) {
            return;
        }

        // Current edges without the scroll offset, handed to applyDrag as its bounds.
        int total = (viewWidth - horizontalPadding * 2);
        float left = (int) (total * leftFraction) + horizontalPadding;
        float right = (int) (total * rightFraction) + horizontalPadding;

        int scrollDistance = scrollDelta;

        // With dragMode MODE_DRAG_ACTIVE, passing -scrollDistance as the delta makes adjustRange
        // slide the clip by scrollDistance: scrollDelta -9 becomes delta 9 and moves the clip 9 px
        // left. A step is taken only if no clip lies on that side or the clip stays clear of its
        // neighbour.
        if (dragActive) {
            if (dragDirection == 1) {
                if (selectedRange == leftRange
                        || selectedRange.getStartPx() + scrollDistance >
                        leftRange.getEndPx() && selectedRange != leftRange) {

                    if (changeListener != null) {
                        ((TextEditPanel) changeListener).onRangeScrolled(this, scrollDistance, 0);
                    }
                    applyDrag(dragOffset + scrollDistance, total, left, right, -scrollDistance);
                    dragOffset += scrollDistance;
                    autoScrolling = true;
                }
            } else {
                if (selectedRange == rightRange
                        || selectedRange.getEndPx() + scrollDistance <
                        rightRange.getStartPx() && selectedRange != rightRange) {

                    if (changeListener != null) {
                        ((TextEditPanel) changeListener).onRangeScrolled(this, scrollDistance, 0);
                    }
                    applyDrag(dragOffset + scrollDistance, total, left, right, -scrollDistance);
                    dragOffset += scrollDistance;
                    autoScrolling = true;
                }
            }

        } else if (dragMode == MODE_DRAG_START) {
            applyDrag(dragOffset + scrollDistance, total, left, right, 0);
            if (selectedRange == leftRange
                    || dragOffset + scrollDistance > leftRange.getEndPx() && selectedRange != leftRange) {

                if (changeListener != null) {
                    ((TextEditPanel) changeListener).onRangeScrolled(this, scrollDistance, 0);
                }
                dragOffset += scrollDistance;

            }
        } else if (dragMode == MODE_DRAG_END) {
            applyDrag(dragOffset + scrollDistance, total, left, right, 0);
            if (selectedRange == rightRange
                    || dragOffset + scrollDistance < rightRange.getStartPx() && selectedRange != rightRange) {
                if (changeListener != null) {
                    ((TextEditPanel) changeListener).onRangeScrolled(this, scrollDistance, 0);
                }
                dragOffset += scrollDistance;
            }
        }

        // Advances the time base by whole 16 ms frames and keeps the remainder: 40 ms elapsed
        // moves it 32 ms ahead and carries 8 ms into the next call.
        lastScrollTime += (totalElapsed / 16) * 16;
    }

    public TextClip getSelectedRange() {
        return selectedRange;
    }

    /**
     * Forwards the edge or cursor fraction computed by applyDrag or moveSelected, tagged with the
     * current dragMode; the last argument is always 0.
     */
    protected void dispatchChange(float touchX) {
        if (listener != null) {
            listener.onRangeChanged(this, dragMode, touchX, 0f);
        }
    }

    /**
     * Runs on the ACTION_CANCEL path, which ACTION_UP falls into, before dragMode is reset, so the
     * listener still sees the mode that just ended.
     */
    protected void dispatchRelease() {
        if (listener != null) {
            listener.onStopTrackingTouch(this, dragMode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewWidth <= 0) {
            viewWidth = getMeasuredWidth();
        }

        int total = (viewWidth - horizontalPadding * 2);
        leftX = (int) (total * leftFraction) + horizontalPadding - scrollX;
        rightX = (int) (total * rightFraction) + horizontalPadding - scrollX;
        if (ranges != null) {
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                int startX = ranges.get(i).getStartPx();
                int endX = ranges.get(i).getEndPx();

                // 绘制选中区域
                canvas.save();
                // The background goes only behind the clip at selectedIndex, clipped to the
                // visible track and shifted right by any positive leftover padding.
                canvas.clipRect(getClipRect());
                int translateX = horizontalPadding - scrollX;
                if (translateX > 0) {
                    canvas.translate(translateX, 0);
                }

                if (i == selectedIndex) {
                    drawSelection(canvas, startX, endX);
                }
                canvas.restore();

                canvas.save();
                // Thumbs and borders use untranslated clip pixels; the borders are inset by
                // innerPadding at each end.
                drawThumb(canvas, startX, endX, i);
                //画上下边框
                drawBorders(canvas, startX + innerPadding, endX - innerPadding, i);
                canvas.restore();

                // 绘制文字
                String name = ranges.get(i).getText();
                // The label is clipped to the gap between the thumbs, so long text is cut there;
                // it starts textOffset past the left thumb with its baseline innerPadding below
                // the vertical middle.
                int textLeftPx = startX + thumbWidth;
                int wrapEnd = endX - thumbWidth;
                canvas.save();
                textPaint.setColor(i == selectedIndex ? selectedTextColor : textColor);
                textPaint.setTextSize(textSize);
                canvas.clipRect(textLeftPx, 0, wrapEnd, getMeasuredHeight(), Region.Op.INTERSECT);
                canvas.drawText(name, textLeftPx + textOffset, (getMeasuredHeight() >> 1) + innerPadding, textPaint);
                canvas.restore();
            }

            // Refreshes selection, fractions and leftX/rightX after drawing, so touch handling
            // sees the current clip positions.
            updatePositions();

        } else {
            canvas.save();
            canvas.clipRect(getClipRect());
            int translateX = horizontalPadding - scrollX;
            if (translateX > 0) {
                canvas.translate(translateX, 0);
            }
            canvas.restore();

            canvas.save();
            // Without a list one span is drawn from leftX and rightX with index -1, highlighted
            // only when selectedIndex is also -1.
            drawThumb(canvas, leftX, rightX, -1);
            //画上下边框
            drawBorders(canvas, leftX + innerPadding, rightX - innerPadding, -1);
            canvas.restore();
        }
    }

    /**
     * ACTION_DOWN may fall into ACTION_MOVE and ACTION_UP into ACTION_CANCEL; DOWN and MOVE break
     * out to the shared applyDrag call at the end, while UP, CANCEL and an edge grab return early.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        final float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Picks the first clip whose span contains x, ends included; if none does, the earlier
            // selectedRange stays.
            int size = ranges.size();
            for (int i = 0; i < size; i++) {
                int startX = ranges.get(i).getStartPx();
                int endX = ranges.get(i).getEndPx();
                if (startX <= x && endX >= x) {
                    selectedRange = ranges.get(i);
                    break;
                }
            }

            updateNeighbors();
            updatePositions();
        }

        int total = (viewWidth - horizontalPadding * 2);
        float left = (int) (total * leftFraction) + horizontalPadding;
        float right = (int) (total * rightFraction) + horizontalPadding;

        // dragOffset restarts at the touch x on every event, so autoScroll steps build from the
        // latest finger position.
        dragOffset = event.getX();
        float deltaX = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                touchX = event.getX();
                downX = touchX;
                gestureDownX = touchX;
                dragging = false;
                dragActive = false;
                // A touch strictly inside the body, more than innerPadding from each edge, arms
                // the long-press timer; moving 3 px or more cancels it in ACTION_MOVE.
                thumbPressed = isTouchInside(downX);
                if (thumbPressed) {
                    changed = true;
                    longPressTimer = new Timer();
                    // Runs on the Timer thread after 500 ms and cancels its own timer, so the
                    // one-day period never repeats; redraws and the adapter call are posted to the
                    // view.
                    longPressTask = new TimerTask() {
                        @Override
                        public void run() {
                            // long press
                            thumbPressed = false;// 准备拖动
                            dragActive = true;// clip被拖动过
                            if (!vibrated) {
                                try {
                                    if (vibrator == null) {
                                        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                    }
                                    vibrator.vibrate(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                vibrated = true;// 只震动一次

                                // 当clip不是选中时，提前添加选中的clip
                                if (releaseListener != null && dragActive && ranges.indexOf(selectedRange) != selectedIndex) {
                                    postDelayed(() ->
                                            ((TextRangeAdapter) releaseListener).onReleased(selectedRange), 100);
                                }
                            }
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            ViewUtils.postInvalidateOnAnimation(TextRangeSeekBar.this);

                            if (longPressTask != null) {
                                longPressTask.cancel();
                            }
                            if (longPressTimer != null) {
                                longPressTimer.cancel();
                            }
                        }
                    };
                    // 触发长按
                    longPressTimer.schedule(longPressTask, 500, 24 * 60 * 60 * 1000);//delay

                }

                // The edge-grab branch is reached only for a touch in the innerPadding band at
                // either end: not on the body, yet between leftX and rightX. It picks the nearer
                // edge and returns without moving it.
                boolean inside = thumbPressed || isOutside(touchX);
                if (!inside) {
                    getParent().requestDisallowInterceptTouchEvent(true);

                    Handler handler = getHandler();
                    if (handler != null) {
                        handler.removeCallbacks(zoomRunnable);
                        handler.postDelayed(zoomRunnable, 500);
                    }

                    // Distances add scrollX so they compare with the unscrolled edges; left 100,
                    // right 300 and a touch at 110 give 10 against 190, so the start edge is
                    // taken. With both fractions at 1 the start edge wins, at 0 the end edge.
                    final float fakeTouchX = event.getX() + scrollX;
                    final float leftDistance = Math.abs(fakeTouchX - left);
                    final float rightDistance = Math.abs(fakeTouchX - right);
                    if (leftDistance < rightDistance ||
                            (leftFraction >= 1f && rightFraction >= 1f)) {
                        dragMode = MODE_DRAG_START;
                        notifyDragState();
                        ViewUtils.postInvalidateOnAnimation(this);

                    } else if (leftDistance > rightDistance ||
                            (leftFraction <= 0f && rightFraction <= 0f)) {
                        dragMode = MODE_DRAG_END;
                        notifyDragState();
                        ViewUtils.postInvalidateOnAnimation(this);

                    } else if (leftDistance == rightDistance) {
                        if (fakeTouchX < left) {
                            dragMode = MODE_DRAG_START;
                            notifyDragState();
                            ViewUtils.postInvalidateOnAnimation(this);

                        } else if (fakeTouchX >= left) {
                            dragMode = MODE_DRAG_END;
                            notifyDragState();
                            ViewUtils.postInvalidateOnAnimation(this);

                        }
                    }
                    return true;
                }

                // Any other touch, on the body or outside the span, enters MODE_DRAG_ACTIVE;
                // without a long press moveSelected only reports the touch fraction clamped to the
                // span.
                dragMode = MODE_DRAG_ACTIVE;
                notifyDragState();
                moveSelected(total, touchX, 0);
                ViewUtils.postInvalidateOnAnimation(this);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved left since the previous event, because downX is
                // refreshed after each move; dragDirection follows its sign.
                deltaX = downX - event.getX();
                // Under 3 px still counts as a tap. This measures the total distance since the
                // down event.
                final boolean isClick = Math.abs(gestureDownX - event.getX()) < 3;
                thumbPressed = isTouchInside(event.getX()) && isClick;
                if (!isClick) {
                    vibrated = true;// it's dragging

                    if (longPressTask != null) {
                        longPressTask.cancel();
                    }
                    if (longPressTimer != null) {
                        longPressTimer.cancel();
                    }

                }
                dragging = false;
                dragDirection = deltaX < 0 ? 2 : 1;
                // Edge drag: within two thumb widths of the screen's left side the track scrolls
                // left if the selected clip is first or the finger is past the left neighbour's
                // end; the right side mirrors this against TextThumbAdapter.screenWidth. Elsewhere
                // pending ticks are dropped and lastScrollTime reset.
                if (dragMode != MODE_DRAG_ACTIVE) {
                    dragging = true;

                    updateTouchX(event.getX());

                    float currentXTouch = event.getX();
                    float touchRawX = event.getRawX();
                    if (touchRawX < thumbWidth * 2 && (selectedRange == leftRange || currentXTouch > leftRange.getEndPx())) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }

                        scrollDelta = -scrollStep;
                        autoScroll();
                        postAutoScroll();

                    } else if ((selectedRange == rightRange || currentXTouch < rightRange.getStartPx())
                            && touchRawX > TextThumbAdapter.screenWidth - thumbWidth * 2) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }

                        scrollDelta = scrollStep;
                        postAutoScroll();
                        autoScroll();

                    } else {
                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(autoScrollRunnable);
                        }
                        lastScrollTime = 0;
                    }
                    ViewUtils.postInvalidateOnAnimation(this);

                } else if (dragActive) {
                    updateTouchX(event.getX());

                    float rawXCoord = event.getRawX();
                    if (rawXCoord < thumbWidth * 2 && (selectedRange == leftRange || selectedRange.getStartPx() > leftRange.getEndPx())) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }

                        scrollDelta = -scrollStep;
                        autoScroll();
                        postAutoScroll();

                    } else if ((selectedRange == rightRange || selectedRange.getEndPx() < rightRange.getStartPx())
                            && rawXCoord > TextThumbAdapter.screenWidth - thumbWidth * 2) {
                        if (lastScrollTime == 0) {
                            lastScrollTime = System.currentTimeMillis();
                        }

                        scrollDelta = scrollStep;
                        postAutoScroll();
                        autoScroll();
                    } else {
                        // Clearing autoScrolling lets the finger's own delta be applied again at
                        // the end of this event.
                        autoScrolling = false;

                        Handler handler = getHandler();
                        if (handler != null) {
                            handler.removeCallbacks(autoScrollRunnable);
                        }
                        lastScrollTime = 0;
                    }
                    ViewUtils.postInvalidateOnAnimation(this);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A touch that stayed within 3 px and on the clip body counts as a tap.
                if (thumbPressed) {
                    if (releaseListener != null) {
                        ((TextRangeAdapter) releaseListener).onClipClicked(selectedRange);
                    }
                }

                if (longPressTask != null) {
                    longPressTask.cancel();
                }
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                }

                // An edge drag released on the far half of the screen, the end edge left of the
                // middle or the start edge right of it, makes the panel scroll to the clip;
                // screenWidth 1080 gives mid 540, so an end edge let go at raw x 400 triggers it.
                int p = (int) event.getRawX();
                if (selectedRange != null && dragging) {
                    int mid = TextThumbAdapter.screenWidth / 2;
                    if ((dragMode == MODE_DRAG_END && p < mid) || (dragMode == MODE_DRAG_START && p > mid)) {
                        if (changeListener != null) {
                            ((TextEditPanel) changeListener).scrollToClip(selectedRange);
                        }
                    }
                }

                // onReleased fires only after an edit and only when the chosen clip is not already
                // the one at selectedIndex.
                if (releaseListener != null && changed && ranges.indexOf(selectedRange) != selectedIndex) {
                    ((TextRangeAdapter) releaseListener).onReleased(selectedRange);
                }

                dragging = false;
                dragActive = false;
                vibrated = false;
                changed = false;
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (longPressTask != null) {
                    longPressTask.cancel();
                }
                if (longPressTimer != null) {
                    longPressTimer.cancel();
                }
                dragActive = false;
                vibrated = false;
                touchX = event.getX();
                ViewUtils.postInvalidateOnAnimation(this);
                dispatchRelease();
                dragMode = MODE_SELECT;
                return true;

            default:
                return true;
        }

        // Stored after the switch so the next move's deltaX is measured from this event.
        downX = event.getX();

        // While scroll ticks move the clip, the finger's own delta is not applied.
        if (autoScrolling && dragActive) {
            return true;
        }

        // Passes the touch in unscrolled track coordinates with this event's deltaX.
        applyDrag(event.getX() + scrollX, total, left, right, deltaX);

        return true;
    }

    /**
     * 拖动类型
     */
    private static final int MODE_SELECT = 0;
    /**
     * MODE_SELECT is the idle state after a touch ends; START and END move one edge of the
     * selected clip, ACTIVE covers body touches and long-press moves.
     */
    private static final int MODE_DRAG_START = 1;
    private static final int MODE_DRAG_END = 2;
    private static final int MODE_DRAG_ACTIVE = 3;

    /**
     * Every call through this listener casts it to TextEditPanel, so it must be one.
     */
    public void setChangeListener(RangeDragListener listener) {
        changeListener = listener;
    }

    /**
     * Stores the index without redrawing; redraw posts the new frame.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Strict bounds inset by innerPadding: with leftX 100, rightX 300 and innerPadding 8, only x
     * between 108 and 292, exclusive, is inside.
     */
    protected boolean isTouchInside(float x) {
        return x > (leftX + innerPadding) && x < (rightX - innerPadding);
    }

    /**
     * Every call through this listener casts it to TextRangeAdapter, so it must be one.
     */
    public void setReleaseListener(RangeChangeListener listener) {
        releaseListener = listener;
    }

    /**
     * While a clip is selected, the next updatePositions replaces this value with the clip's start
     * ratio.
     */
    @Override
    public void setLeftProgress(float fraction) {
        leftFraction = fraction;
        invalidate();
    }

    /**
     * Keeps the caller's list object; adjustRange writes startPx and endPx back into its elements.
     * Neither redraws nor resets selectedRange.
     */
    public void setRanges(List<TextClip> lists) {
        this.ranges = lists;
    }

    /**
     * 拖动
     * @param delta 偏移距离
     */
    protected void adjustRange(float delta) {
        if (selectedRange == null) {
            return;
        }

        // 可移动的范围
        int maxWidth = selectedRange.getMaxWidth();
        // Limits are one pixel past the left neighbour's end and one before the right neighbour's
        // start; with no neighbour on a side, 0 and the clip's getMaxWidth().
        int minWidth = 0;
        if (selectedRange != leftRange) {
            minWidth = leftRange.getEndPx() + 1;
        }
        if (selectedRange != rightRange) {
            maxWidth = rightRange.getStartPx() - 1;
        }

        int startPx = selectedRange.getStartPx();
        int endPx = selectedRange.getEndPx();
        int clipWidth = selectedRange.getMaxWidth();

        if (delta <= 0) {// 向右移动
            // Both edges move by the same clamped amount, so the clip keeps its length: start 100,
            // end 200, delta -30 and limit 220 give end 220 and start 120.
            int newEndPx = Math.min(maxWidth, Math.round(endPx - delta));
            startPx += Math.max(0, newEndPx - endPx);
            endPx = newEndPx;
        } else {// 向左移动
            // Example: start 100, delta 30 and lower limit 80 give start 80, and the end drops by
            // 20.
            int newStartPx = Math.max(minWidth, Math.round(startPx - delta));
            endPx -= Math.max(0, startPx - newStartPx);
            startPx = newStartPx;
        }

        selectedRange.setStartPx(startPx);
        selectedRange.setEndPx(endPx);

        // Marks the edit so the next ACTION_UP can report onReleased.
        changed = true;

        if (releaseListener != null) {
            ((TextRangeAdapter) releaseListener).onClipProgress(selectedRange, delta);
        }
    }

    /**
     * Starts or stops a whole-clip move from outside; the pending long press is cancelled either
     * way and the next press may vibrate again.
     */
    public void setDragging(boolean drag) {
        vibrated = false;// 只震动一次
        dragActive = drag;
        ViewUtils.postInvalidateOnAnimation(this);

        if (longPressTask != null) {
            longPressTask.cancel();
        }
        if (longPressTimer != null) {
            longPressTimer.cancel();
        }
    }

    /**
     * Visible track in view coordinates: padding minus scroll on the left, floored at 0, track end
     * minus scroll on the right, capped at the measured width, inset vertically by
     * verticalPadding.
     */
    protected Rect getClipRect() {
        Rect rect = new Rect();
        rect.left = Math.max(horizontalPadding - scrollX, 0);
        rect.right = Math.min(viewWidth - scrollX - horizontalPadding, getMeasuredWidth());
        rect.top = verticalPadding;
        rect.bottom = getMeasuredHeight() - verticalPadding;
        return rect;
    }

    /**
     * Edges count as inside; with isTouchInside this leaves an innerPadding-wide band at each end
     * for edge grabs.
     */
    protected boolean isOutside(float x) {
        return x < leftX || x > rightX;
    }

    /**
     * ACTION_DOWN calls this each time it picks a mode, reporting that mode as the start of
     * tracking.
     */
    protected void notifyDragState() {
        if (listener != null) {
            listener.onStartTrackingTouch(this, dragMode);
        }
    }

    /**
     * 画上下边框
     * @param canvas 画布
     * @param begin  开始绘制位置
     * @param end    结束绘制位置
     * @param index  正在绘制的范围序号
     */
    private void drawBorders(Canvas canvas, int begin, int end, int index) {
        // Clamped to the view width and skipped when nothing remains, for example a clip scrolled
        // wholly off the left with a negative end.
        int left = Math.max(begin, 0);
        int right = Math.min(end, getMeasuredWidth());
        if (right - left <= 0) {
            return;
        }

        if (index == selectedIndex) {
            bodyPaint.setColor(activeColor);
        } else {
            bodyPaint.setColor(inactiveColor);
        }

        canvas.drawRect(left, 0, right, verticalPadding, bodyPaint);
        canvas.drawRect(left, getMeasuredHeight() - verticalPadding,
                right, getMeasuredHeight(), bodyPaint);
    }

    protected void init(Context context) {
        // Sizes derive from a 2 dp cornerRadius: innerPadding 4 dp, textOffset 6 dp,
        // verticalPadding 2 dp; thumbs are 16 dp wide, text 14 sp, scroll steps 3 dp.
        cornerRadius = TextureUtils.dpToPx(context, 2f);
        innerPadding = cornerRadius << 1;
        textOffset = cornerRadius + innerPadding;
        thumbWidth = TextureUtils.dpToPx(context, 16f);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        touchX = 0;
        scrollX = 0;
        zoom = 1f;
        leftFraction = 0.0f;
        rightFraction = 1.0f;
        verticalPadding = cornerRadius;
        scrollStep = TextureUtils.dpToPx(context, 3f);
        scrollDelta = 0;
        inactiveColor = getResources().getColor(R.color.bp);
        textColor = getResources().getColor(R.color.c5);
        selectedTextColor = Color.WHITE;
        activeColor = Color.WHITE;

        dragOffset = 0;

        // Widens the track to the measured width times zoom and scrolls so the dragged edge keeps
        // its relative place; with zoom 1, as set here, viewWidth equals the measured width and
        // scrollX becomes 0 for an edge drag.
        zoomRunnable = () -> {
            viewWidth = (int) (getMeasuredWidth() * zoom);

            ViewUtils.postInvalidateOnAnimation(this);
            if (dragMode == MODE_DRAG_START) {
                scrollX = (int) ((viewWidth - getMeasuredWidth()) * leftFraction);

            } else if (dragMode == MODE_DRAG_END) {
                scrollX = (int) ((viewWidth - getMeasuredWidth()) * rightFraction);
            }
        };

        // Re-posts itself every 16 ms while an edge drag or long-press move lasts; after a touch
        // ends dragMode is MODE_SELECT and dragActive false, so the chain stops.
        autoScrollRunnable = () -> {
            autoScroll();

            if (dragMode == MODE_DRAG_START
                    || dragMode == MODE_DRAG_END
                    || dragActive) {
                postAutoScroll();// 动画结束后还需滚动
            }
        };

        thumbBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.v5);
        rotateMatrix = new Matrix();

        int backgroundColor = context.getResources().getColor(R.color.bo);
        // ANDing with 0x80ffffff keeps only the top alpha bit: an opaque color becomes alpha 0x80,
        // about half transparent, used behind the selection during a long-press move.
        dimmedBackgroundColor = backgroundColor & 0x80ffffff;
        this.backgroundColor = backgroundColor;

        // SRC_IN with black paints every visible pixel of the thumb icon black, keeping its shape.
        PorterDuffColorFilter porterDuffColorFilter = new
                PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        bitmapPaint.setColorFilter(porterDuffColorFilter);

    }

    @Override
    public int updatePlayPosition(long time) {
        return 0;
    }

    /**
     * 设置右边进度
     * @param fraction 偏移量。0-1
     */
    @Override
    public void setRightProgress(float fraction) {
        rightFraction = fraction;
        invalidate();
    }

    /**
     * Sets the logical width used in every fraction-to-pixel conversion here.
     */
    public void setViewWidth(int width) {
        viewWidth = width;
    }

    @Override
    public void setOnRangeChangeListener(RangeSeekBarView.OnRangeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {

    }

    /**
     * 请求重绘
     */
    public void redraw() {
        ViewUtils.postInvalidateOnAnimation(this);
    }

    /**
     * Declares no methods; the view reaches this listener only by casting it to TextEditPanel.
     */
    public interface RangeDragListener {
    }

    /**
     * Declares no methods; the view reaches this listener only by casting it to TextRangeAdapter.
     */
    public interface RangeChangeListener {
    }

    /**
     * 绘制拖拽条（两端）
     */
    private void drawThumb(Canvas canvas, int left, int right, int index) {
        // A missing or recycled icon also skips the thumb rectangles.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            return;
        }

        int top = (getMeasuredHeight() - thumbBitmap.getHeight()) >> 1;

        // 绘制起始位置
        canvas.save();
        if (index == selectedIndex) {
            bodyPaint.setColor(activeColor);
        } else {
            bodyPaint.setColor(inactiveColor);
        }
        canvas.drawRoundRect(left, 0, left + thumbWidth, getMeasuredHeight(),
                cornerRadius, cornerRadius, bodyPaint);
        canvas.drawRoundRect(right - thumbWidth, 0, right, getMeasuredHeight(),
                cornerRadius, cornerRadius, bodyPaint);

        // 绘制起始位置图标
        canvas.drawBitmap(thumbBitmap, left, top, bitmapPaint);

        // 翻转另一个图标
        rotateMatrix.reset();
        // Rotating 180 degrees about the icon centre, then translating, puts the mirrored icon
        // flush against the right end at the same top as the left one.
        rotateMatrix.postRotate(180, thumbBitmap.getWidth() >> 1, thumbBitmap.getHeight() >> 1);
        rotateMatrix.postTranslate(right - thumbBitmap.getWidth(), top);
        canvas.drawBitmap(thumbBitmap, rotateMatrix, bitmapPaint);

        canvas.restore();
    }

    /**
     * 绘制选中区域
     *
     * @param begin  开始
     * @param end    结束
     */
    protected void drawSelection(Canvas canvas, int begin, int end) {
        // A long-press move draws the background with the half-transparent color from init.
        if (dragActive) {
            bodyPaint.setColor(dimmedBackgroundColor);
        } else {
            bodyPaint.setColor(backgroundColor);
        }
        canvas.drawRect(begin, 0, end, getMeasuredHeight(), bodyPaint);
    }

    /**
     * Turns a touch x in unscrolled track coordinates into an edge fraction for the start and end
     * modes, or a clip move for MODE_DRAG_ACTIVE; always returns true.
     */
    private boolean applyDrag(float touchPositionX, float pxRange, float left, float right, float d) {
        if (dragMode == MODE_DRAG_START) {
            if (leftRange != null && selectedRange != null && selectedRange != leftRange) {
                // The start edge may not pass the left neighbour's end, then is held between
                // horizontalPadding and right minus the minimum gap; with padding 0, total 1000
                // and a touch at 250 inside both limits, leftFraction becomes 0.25.
                if (touchPositionX < leftRange.getEndPx()) {
                    touchPositionX = leftRange.getEndPx() + 1;
                }
            }
            if (touchPositionX < horizontalPadding) {
                touchPositionX = horizontalPadding;

            } else if (touchPositionX > right - getMinGap()) {
                touchPositionX = right - getMinGap();

            } else if (touchPositionX > horizontalPadding + pxRange) {
                touchPositionX = horizontalPadding + pxRange;
            }

            changed = true;
            leftFraction = (touchPositionX - horizontalPadding) / pxRange;
            dispatchChange(leftFraction);
            ViewUtils.postInvalidateOnAnimation(this);

        } else if (dragMode == MODE_DRAG_END) {
            // The end edge may not pass the right neighbour's start, then stays at least the
            // minimum gap right of left and at most the track end.
            if (rightRange != null && selectedRange != null && selectedRange != rightRange) {
                if (touchPositionX > rightRange.getStartPx()) {
                    touchPositionX = rightRange.getStartPx() - 1;
                }
            }
            if (touchPositionX < left + getMinGap()) {
                touchPositionX = left + getMinGap();

            } else if (touchPositionX > horizontalPadding + pxRange) {
                touchPositionX = horizontalPadding + pxRange;
            }

            changed = true;
            rightFraction = (touchPositionX - horizontalPadding) / pxRange;
            dispatchChange(rightFraction);
            ViewUtils.postInvalidateOnAnimation(this);

        } else if (dragMode == MODE_DRAG_ACTIVE) {
            moveSelected(pxRange, touchPositionX, d);
            ViewUtils.postInvalidateOnAnimation(this);
        }
        return true;
    }

    private void moveSelected(float pxRange, float newXTouch, float deltaX) {
        // A zero-width track would divide by zero below.
        if (pxRange == 0) {
            return;
        }
        // During a long press the clip moves by the event delta; otherwise the touch becomes a
        // fraction clamped to the span, so leftFraction 0.2, rightFraction 0.5 and a touch at 0.7
        // report 0.5.
        if (dragActive) {
            thumbPressed = false;
            adjustRange(deltaX);
        } else {
            float k = (newXTouch - horizontalPadding) / pxRange;
            if (k < leftFraction) {
                k = leftFraction;
            }
            if (k > rightFraction) {
                k = rightFraction;
            }
            dispatchChange(k);
        }
    }
}
