/*
 * Custom view that draws an effect timeline for a video. It shows a rounded track, a colored
 * segment for each stored GlitchTimeInfo, a live segment while a glitch is held, and a round
 * playhead. timeToX() maps times to x positions by scaling against the duration given to
 * setDuration(), so that call should come before setPlayhead(). The setters only store state and
 * invalidate, and onDraw() paints from it. Touches are turned into progress from 0 to 1 and
 * reported to the EffectEvents.Listener through onStart, onProgress and onEnd.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torsavia.videocore.player.effect.EffectEvents;
import com.torsavia.videocore.player.effect.GlitchTimeInfo;

import java.util.ArrayList;

import unnamed.TextureUtils;
import unnamed.ViewUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class VideoEffectSeekBar extends View implements EffectEvents {

    private long duration = 0;
    private float playheadX; //进度指示位置
    private EffectEvents.Listener listener;

    private final Paint glitchPaint= new Paint(); //故障帧
    private ArrayList<GlitchTimeInfo> glitches;  //故障帧集合
    private int highlightIndex = -1;
    private int highlightColor;

    //骨架区域颜色
    private Paint trackPaint;

    private Context context;
    /**
     * Set to 0 in initView() and added to every computed x position.
     */
    private int startOffset;  // 左
    private RectF thumbRect = new RectF();

    private TextPaint thumbPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  //进度条


    private int strokeWidth;  //边框宽度
    private int doubleStroke;

    private int verticalPadding;
    private int cornerRadius;

    public VideoEffectSeekBar(Context context) {
        super(context);
        initView(context);
    }

    public VideoEffectSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoEffectSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        thumbPaint.setColor(Color.WHITE);

        strokeWidth = TextureUtils.dpToPx(context, 1.0F);

        doubleStroke = strokeWidth << 1;

        startOffset = 0;

        int ic_thumb_width = TextureUtils.dpToPx(context, 10.0F);
        cornerRadius = TextureUtils.dpToPx(context, 5.0F);

        // This is 6dp doubled, and it is used as the inset at both the top and the bottom of the
        // track.
        verticalPadding = TextureUtils.dpToPx(context, 6.0F) << 1;
    }

    // 算出进度线当前位置
    private float timeToX(long time) {
        // The usable track width is the view width minus half its height. Example: width 1000,
        // height 40, duration 10000 and time 2500 give 980 * 2500 / 10000 = 245.
        return  ((float) (getMeasuredWidth() - (getMeasuredHeight() >> 1)) * time / duration) + startOffset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        trackPaint = new Paint();
        trackPaint.setColor(context.getResources().getColor(R.color.fq));
        trackPaint.setStyle(Paint.Style.FILL);
        // The track's right edge matches the width used in timeToX(), so time equal to duration
        // lands at the track's end.
        canvas.drawRoundRect(0, verticalPadding, getMeasuredWidth() - (getMeasuredHeight() >> 1), getMeasuredHeight() - verticalPadding, cornerRadius, cornerRadius, trackPaint);
        canvas.restore();

        // The live segment runs from the time stored in highlightIndex to the playhead. It is then
        // clipped out with DIFFERENCE so stored segments don't paint over it. The save here must
        // stay paired with the restore below.
        if(highlightIndex >= 0){
            //先画高亮区域Glitch，切割其他区域
            float startX = timeToX(highlightIndex);
            if(highlightColor != 0){
                drawGlitch(canvas, highlightColor, startX, playheadX);
            }
            canvas.save();
            canvas.clipRect(startX,0, playheadX, getHeight(), Region.Op.DIFFERENCE);
        }

        if(glitches != null && !glitches.isEmpty()){
            for (GlitchTimeInfo range : glitches){
                float startX = timeToX(range.startTime);
                float endX = timeToX(range.endTime);
                drawGlitch(canvas, range.color, startX, endX);
            }
        }
        if(highlightIndex >= 0){
            canvas.restore();
        }

        canvas.save();

        int centerY = getMeasuredHeight() >> 1;
        int pathOffset = getMeasuredHeight() >> 2;

        // The radius is a quarter of the height. The center is shifted right by one radius unless
        // playheadX equals the width minus the radius. Example: height 40 gives radius 10, and
        // playheadX 245 draws the center at 255.
        canvas.drawCircle(playheadX == getMeasuredWidth() - pathOffset ? playheadX : playheadX + pathOffset,centerY,pathOffset , thumbPaint);

        canvas.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event == null){
            return true;
        }

        // Touch progress is measured against the full width. Example: x 500 on a width of 1000
        // gives 0.5.
        float offset = getMeasuredWidth();
        float xPos = event.getX() - startOffset;
        float progress = xPos / offset;

        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // While dragging, a finger past the right end reports onEnd instead of seeking.
                // Positions left of 0 still seek and are clamped to 0.
                if(!(progress <= 1.0)){
                    if(listener != null){
                        listener.onEnd(this);
                    }
                    ViewUtils.postInvalidateOnAnimation(VideoEffectSeekBar.this);
                    return true;
                }
                dispatchSeek(offset,event.getX());
                ViewUtils.postInvalidateOnAnimation(VideoEffectSeekBar.this);
                return true;
            // A press outside the range falls through to the UP/CANCEL case, so onStart is
            // followed at once by onEnd.
            case MotionEvent.ACTION_DOWN:
                if(listener != null){
                    listener.onStart(this);
                }

                dispatchSeek(offset,event.getX());
                if(progress <= 1.0){
                    ViewUtils.postInvalidateOnAnimation(VideoEffectSeekBar.this);
                    dispatchSeek(offset,event.getX());
                    ViewUtils.postInvalidateOnAnimation(VideoEffectSeekBar.this);
                    return true;
                }
                //超出进度条范围，结束拖动

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(listener != null){
                    listener.onEnd(this);
                }

                ViewUtils.postInvalidateOnAnimation(VideoEffectSeekBar.this);
                break;
        }
        return true;
    }


    private void dispatchSeek(float offset, float position){
        if(offset == 0){
            return;
        }
        // Clamped to 0 to 1. Example: position 1200 on a width of 1000 gives 1.2, which is clamped
        // to 1.
        float progress = (position - startOffset) / offset;

        if(progress < 0){
            progress = 0;
        }
        if(progress > 1){
            progress = 1;
        }
        if(listener != null){
            listener.onProgress(this,progress);
        }
    }


    public void setDuration(ArrayList<String> paths,ArrayList<Integer> pathDuration,int frames,long duration) {
        // This duration is the divisor in timeToX().
        this.duration = duration;
        invalidate();
    }

    public void setListener(EffectEvents.Listener listener) {
        this.listener = listener;
    }

    public void setPlayhead(long playhead) {
        // A negative playhead is ignored, and the previous position stays. The x value is computed
        // now, so a later size change doesn't move it until the next call.
        if(playhead < 0){
            return;
        }
        playheadX = timeToX(playhead);
        invalidate();
    }

    public void setGlitches(ArrayList<GlitchTimeInfo> glitches) {
        this.glitches = glitches;
        invalidate();
    }

    /**
     * The time is kept in highlightIndex and used by onDraw() as the start of the live segment. A
     * color of 0 skips painting that segment, but it is still clipped out.
     */
    public void startGlitch(int time, int color) {
        this.highlightColor = color;
        this.highlightIndex = time;
        invalidate();
    }


    public void stopGlitch() {
        // -1 turns off both the live segment and its clip.
        this.highlightIndex = -1;
        invalidate();
    }

    private void drawGlitch(Canvas canvas,int color,float start,float end){
        glitchPaint.setColor(color);
        // Corner radius 0 gives square segments that share the track's vertical inset.
        canvas.drawRoundRect(start,verticalPadding,end,getMeasuredHeight() - verticalPadding,0,0,glitchPaint);
    }

}
