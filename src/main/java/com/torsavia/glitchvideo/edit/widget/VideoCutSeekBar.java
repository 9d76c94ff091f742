/*
 * Draws a video trimming bar and turns touches into start and end fractions for a
 * RangeSeekBarView.OnRangeChangeListener. The bar shows thumbnail frames across a track, dimmed
 * areas outside the chosen span, a playhead bar and two bitmap handles. minFraction and
 * maxFraction map onto the view width minus trackEndPadding, offset by handleWidth, and onDraw,
 * onTouchEvent and updatePlayPosition share that mapping. A press picks the left handle, right
 * handle or whole range into touchMode, which later moves and listener calls read until the touch
 * ends. Thumbnails come from a ThumbnailCache built on the first draw after setThumbnails and
 * released by destroy.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import unnamed.RangeSeekBarView;
import unnamed.TextureUtils;
import unnamed.ViewUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class VideoCutSeekBar extends View implements RangeSeekBarView {

    private int frameWidth;
    private int borderWidth;
    private int innerPadding;
    private int dimColor;
    private int accentColor;
    private int selectedColor;
    private int textColor;
    // 0: idle, 1: left handle, 2: right handle, 3: whole range
    private int touchMode;
    private int handleWidth; // 拖动条宽度
    private int trackEndPadding;
    private int thumbOffset;
    /**
     * Vertical inset of the track from the top, removed again at the bottom by getTrackHeight.
     */
    private int trackTop;
    private Context context;
    /**
     * Playhead x in view pixels, set by updatePlayPosition; drawn only while strictly between the
     * handles.
     */
    private float playheadX;
    /**
     * Clip length; both the thumbnail load range and the playhead mapping use it.
     */
    private long durationMs = 0;
    private float minFraction = 0, maxFraction = 1;
    private ArrayList<String> thumbnailPaths;
    private ArrayList<Integer> thumbnailTimes;
    /**
     * Equal to handleWidth; thumbnails are clipped this far in from both sides, and dragRange
     * measures touches from it.
     */
    private int leftClipInset;
    private Paint paint;
    private ThumbnailCache thumbnailLoader;
    private TextPaint textPaint;
    private RangeSeekBarView.OnRangeChangeListener listener;
    private RectF highlightRect = new RectF();
    private float thumbnailScale = 1.0f;
    private Bitmap handleBitmap;
    private Matrix flipMatrix;

    public VideoCutSeekBar(Context context) {
        super(context);
        init(context);
    }

    public VideoCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every size is a multiple of borderWidth (1 dp): innerPadding 2, frameWidth 4, thumbOffset 8,
     * handleWidth 16, trackEndPadding 32 and trackTop 3 times it.
     */
    private void init(Context context) {
        this.context = context;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        accentColor = getResources().getColor(R.color.gd);
        selectedColor = accentColor;
        textColor = Color.WHITE;
        dimColor = 0x88000000;
        textPaint.setColor(textColor);
        textPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        borderWidth = TextureUtils.dpToPx(context, 1f);
        innerPadding = borderWidth << 1;
        frameWidth = innerPadding << 1;
        thumbOffset = frameWidth << 1;
        handleWidth = thumbOffset << 1;
        trackEndPadding = handleWidth << 1;
        trackTop = borderWidth + innerPadding;
        leftClipInset = handleWidth;
        handleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.v5);
        flipMatrix = new Matrix();
    }

    /**
     * Clears the cache's frames and drops the lists and bitmap; onDraw then skips thumbnails until
     * setThumbnails supplies new paths, and draws the handles as plain bars from then on.
     */
    @Override
    public void destroy() {
        if (thumbnailLoader != null) {
            thumbnailLoader.clearFrames();
            thumbnailLoader = null;
        }
        thumbnailPaths = null;
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            handleBitmap.recycle();
            handleBitmap.isRecycled();
        }
        handleBitmap = null;
    }

    /**
     * Keeps references to the given lists and only redraws; the cache is created on the next
     * onDraw.
     */
    public void setThumbnails(ArrayList<String> paths, long duration, ArrayList<Integer> times) {
        this.thumbnailPaths = paths;
        this.thumbnailTimes = times;
        this.durationMs = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Same mapping as onTouchEvent: width 400 with trackEndPadding 32 and handleWidth 16 gives
        // 368, so minFraction 0.5 puts the left edge at 184 + 16 = 200.
        int validWidth = getMeasuredWidth() - trackEndPadding;
        int minPx = (int) (validWidth * minFraction) + handleWidth;
        int maxPx = (int) (validWidth * maxFraction) + handleWidth;

        // The cache is sized once from the width at its first draw, and loadFrames is called on
        // every draw with the full 0 to durationMs range.
        if (thumbnailPaths != null) {
            if (thumbnailLoader == null) {
                int width = getWidth() - leftClipInset - leftClipInset;
                thumbnailLoader = new ThumbnailCache(this, width, getTrackHeight() - innerPadding - innerPadding, thumbnailScale);
            }
            thumbnailLoader.loadFrames(thumbnailPaths, thumbnailTimes, 0, (int) durationMs);
            canvas.save();
            canvas.translate(0, trackTop + innerPadding);
            canvas.clipRect(leftClipInset, 0, getWidth() - leftClipInset, getHeight());
            thumbnailLoader.drawFrames(canvas, leftClipInset);
            canvas.restore();
        }

        canvas.save();
        canvas.translate(0, trackTop);
        paint.setColor(dimColor);
        // Dims outside the selection across the track interior, inset by innerPadding top and
        // bottom.
        if (minPx > 0) {
            canvas.drawRect(0, innerPadding, minPx , getTrackHeight() - innerPadding, paint);
        }
        if (maxPx < getWidth()) {
            canvas.drawRect(maxPx, innerPadding, getWidth(), getTrackHeight() - innerPadding, paint);
        }
        paint.setColor(selectedColor);
        canvas.restore();

        // The playhead bar is frameWidth wide, starts borderWidth left of playheadX, is inset 3 dp
        // top and bottom, and takes textPaint's colour.
        if (playheadX > minPx && playheadX < maxPx) {
            canvas.save();
            float startX = playheadX - borderWidth;
            highlightRect.set(startX, TextureUtils.dpToPx(context, 3f), startX + frameWidth, getMeasuredHeight() - TextureUtils.dpToPx(context, 3f));
            float radiusX = TextureUtils.dpToPx(context, 3.5f);
            float radiusY = TextureUtils.dpToPx(context, 3.5f);
            canvas.drawRoundRect(highlightRect, radiusX, radiusY, textPaint);
            canvas.restore();
        }

        canvas.save();
        canvas.translate(0, trackTop);
        paint.setColor(accentColor);
        // Accent bars sit outside the span, left of minPx and right of maxPx, each handleWidth
        // wide.
        canvas.drawRoundRect(minPx - handleWidth, 0, minPx, getTrackHeight(), innerPadding, innerPadding, paint);
        canvas.drawRoundRect(maxPx, 0, maxPx + handleWidth, getTrackHeight(), innerPadding, innerPadding, paint);
        canvas.restore();


        // The bitmap is centred on the track vertically; the right copy is rotated 180 degrees
        // about its centre before moving to maxPx.
        if (handleBitmap != null && !handleBitmap.isRecycled()) {
            int y = trackTop + ((getTrackHeight() - handleBitmap.getHeight()) >> 1);
            canvas.save();
            canvas.drawBitmap(handleBitmap, minPx - handleWidth, y, null);

            flipMatrix.reset();
            flipMatrix.postRotate(180, handleBitmap.getWidth() >> 1, handleBitmap.getHeight() >> 1);
            flipMatrix.postTranslate(maxPx, y);
            canvas.drawBitmap(handleBitmap, flipMatrix, null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return true;
        }

        float validWidth = getMeasuredWidth() - trackEndPadding;
        float minPx = validWidth * minFraction + handleWidth;
        float maxPx = validWidth * maxFraction + handleWidth;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float touchX = event.getX();
                // A press counts as inside only beyond one handle width from each edge, so presses
                // near a handle grab that handle. The range case breaks out of the switch, and the
                // shared move code below calls dragRange again.
                boolean isInRange = touchX > minPx + handleWidth && touchX < maxPx - handleWidth;
                if (isInRange) {
                    touchMode = 3;
                    notifyTouchStart();
                    dragRange(validWidth, event.getX());
                    ViewUtils.postInvalidateOnAnimation(this);
                    break;
                } else {
                    float diffMin = Math.abs(touchX - minPx);
                    float diffMax = Math.abs(touchX - maxPx);
                    // The nearer handle wins; both at 1 picks the left, both at 0 picks the right,
                    // and an exact tie goes by which side of minPx the touch lies.
                    if (diffMin < diffMax || (minFraction >= 1 && maxFraction >= 1)) {
                        touchMode = 1;
                        notifyTouchStart();
                        moveLeftHandle(validWidth, maxPx, touchX);
                        ViewUtils.postInvalidateOnAnimation(this);
                    } else if ((diffMin > diffMax) || (minFraction <= 0 && maxFraction <= 0)) {
                        touchMode = 2;
                        notifyTouchStart();
                        moveRightHandle(validWidth, minPx, touchX);
                        ViewUtils.postInvalidateOnAnimation(this);
                    } else if (diffMin == diffMax) {
                        if (touchX < minPx) {
                            touchMode = 1;
                            notifyTouchStart();
                            moveLeftHandle(validWidth, maxPx, touchX);
                            ViewUtils.postInvalidateOnAnimation(this);
                        } else if (touchX >= minPx) {
                            touchMode = 2;
                            notifyTouchStart();
                            moveRightHandle(validWidth, minPx, touchX);
                            ViewUtils.postInvalidateOnAnimation(this);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stop is reported with the ending mode before it is cleared.
                if (listener != null) listener.onStopTrackingTouch(this, touchMode);
                touchMode = 0;
                ViewUtils.postInvalidateOnAnimation(this);
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            // Other actions, such as extra pointers, are consumed without moving anything.
            default:
                return true;
        }

        float touchX = event.getX();
        if (touchMode == 1) {
            moveLeftHandle(validWidth, maxPx, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
        } else if (touchMode == 2) {
            moveRightHandle(validWidth, minPx, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
        } else if (touchMode == 3) {
            dragRange(validWidth, touchX);
            ViewUtils.postInvalidateOnAnimation(this);
        }
        return true;
    }

    @Override
    public void setLeftProgress(float left) {
        minFraction = left;
        invalidate();
    }

    @Override
    public void setRightProgress(float right) {
        maxFraction = right;
        invalidate();
    }

    @Override
    public void setOnRangeChangeListener(RangeSeekBarView.OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Negative times return -1 and leave the playhead as it was. Otherwise the time maps like a
     * handle fraction: width 400, trackEndPadding 32 and 5000 of 10000 ms give round(368 × 0.5) +
     * 16 = 200, which is stored and returned.
     */
    @Override
    public int updatePlayPosition(long time) {
        if (time < 0) {
            return -1;
        }
        int position = Math.round((float) (getMeasuredWidth() - trackEndPadding) * time / durationMs) + handleWidth;
        playheadX = position;
        invalidate();
        return position;
    }

    private void notifyTouchStart() {
        if (listener != null) {
            listener.onStartTrackingTouch(this, touchMode);
        }
    }

    /**
     * The touch shifts right by thumbOffset so a finger on the handle bar, which lies left of
     * minPx, lands on the span edge; it is then clamped to the span start and the right handle.
     * With validWidth 368 and 16/8 px insets, a touch at 100 becomes 108, giving (108 - 16) / 368
     * = 0.25 and a reported position of 100.
     */
    private void moveLeftHandle(float contentWidth, float oppositeX, float x) {
        float adjustedX = x + thumbOffset;
        float newX;
        if (adjustedX < handleWidth) newX = handleWidth;
        else if (adjustedX > oppositeX) newX = oppositeX;
        else if (adjustedX > handleWidth + contentWidth) newX = handleWidth + contentWidth;
        else newX = adjustedX;
        float positionX = newX - thumbOffset;
        minFraction = (newX - handleWidth) / contentWidth;
        notifyRangeChanged(minFraction, positionX);
    }

    /**
     * Mirrors moveLeftHandle: the touch shifts left by thumbOffset and is clamped between the left
     * handle and the span end; the reported position is newX minus thumbOffset, and touchMode is
     * set to 2 before notifying.
     */
    private void moveRightHandle(float contentWidth, float oppositeX, float x) {
        float adjustedX = x - thumbOffset;
        float newX;
        if (adjustedX < oppositeX) newX = oppositeX;
        else if (adjustedX > handleWidth + contentWidth) newX = handleWidth + contentWidth;
        else newX = adjustedX;
        float positionX = newX - thumbOffset;
        maxFraction = (newX - handleWidth) / contentWidth;
        touchMode = 2;
        notifyRangeChanged(maxFraction, positionX);
    }

    /**
     * Measures the touch from leftClipInset, clamps the fraction into the current selection and
     * only reports it with position 0, leaving the stored fractions unchanged; a zero width
     * returns before dividing.
     */
    private void dragRange(float contentWidth, float x) {
        if (contentWidth == 0) return;
        float min = (x - leftClipInset) / contentWidth;
        if (min < minFraction) min = minFraction;
        if (min > maxFraction) min = maxFraction;
        notifyRangeChanged(min, 0);
    }

    private void notifyRangeChanged(float fraction, float positionX) {
        if (listener != null) {
            listener.onRangeChanged(this, touchMode, fraction, positionX);
        }
    }

    /**
     * Track height after removing trackTop at both top and bottom.
     */
    private int getTrackHeight() {
        return getMeasuredHeight() - trackTop - trackTop;
    }
}
