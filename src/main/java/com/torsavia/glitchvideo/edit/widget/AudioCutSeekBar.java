/*
 * A range seek bar that draws an audio waveform and a playback position marker. On every draw,
 * drawContent loads the bytes for audioPath from WaveformCache and maps the scrolled visible area
 * onto byte indices. It then draws one vertical line per pixel, sized by the largest deviation in
 * the bytes near that pixel, or a centred hint text when there are no bytes. onDraw then adds a
 * shaded band from the marker to the right handle and a white marker line. Scroll offset, padding,
 * content width and handle positions come from MyRangeSeekBar.
 */
package com.torsavia.glitchvideo.edit.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import unnamed.ViewUtils;
import unnamed.WaveformCache;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AudioCutSeekBar extends MyRangeSeekBar {

    private float position = 0.5f;
    private Paint paint2;
    private int lineWidth;
    private byte[] waveform;
    private float amplitudeScale;
    private TextPaint textPaint;
    private String hintText;
    private float textWidth;

    public AudioCutSeekBar(Context context) {
        super(context);
    }

    public AudioCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioCutSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        float density = context.getResources().getDisplayMetrics().density;
        // Two dp rounded to the nearest pixel; for example, density 2.75 gives 5.5 + 0.5 = 6.
        lineWidth = (int) (density * 2 + 0.5F);
        paint2 = new Paint();
        paint2.setColor(0xFF38F6FF);
    }

    @Override
    protected boolean isTouchingRange(float x) {
        // A touch counts as inside the range only when it lies strictly between the handles, with
        // each handle's width excluded on both sides.
        return x > leftHandleX + handleWidth && x < rightHandleX - handleWidth;
    }

    /**
     * The value is a fraction of the available content width; the default 0.5 puts the marker in
     * the middle.
     */
    public void setPosition(float position) {
        this.position = position;
        ViewUtils.postInvalidateOnAnimation(this);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        waveform = WaveformCache.getInstance().loadWaveform(audioPath);
        if (waveform != null) {
            // Computed once and then kept, even if audioPath changes. The loudest byte is scaled
            // to 115.2; for example, a maximum of 230 gives 0.5.
            if (amplitudeScale <= 0) {
                int maxAmplitude = 0;
                for (byte b : waveform) {
                    int amplitude = b & 0xFF;
                    if (amplitude > maxAmplitude) {
                        maxAmplitude = amplitude;
                    }
                }
                if (maxAmplitude > 0) {
                    amplitudeScale = 115.2F / maxAmplitude;
                } else {
                    amplitudeScale = 1;
                }
            }
            canvas.save();

            Rect clipBounds = getClipRect();
            int clipWidth = clipBounds.width();

            // For example, scroll 300, padding 20, 1000 bytes and contentWidth 2040 give 280 *
            // 1000 / 2000 = 140.
            float px = (float) Math.max(scrollOffset - horizontalPadding, 0) * waveform.length / (float) (contentWidth - horizontalPadding * 2);
            int startIndex = (int) px;

            if (startIndex >= waveform.length) {
                startIndex = waveform.length - 1;
            }

            // The end index is the start index plus the number of bytes that fit in the clip
            // width, clamped to the last byte.
            px = (float) waveform.length * clipWidth / (float) (contentWidth - horizontalPadding * 2) + startIndex;
            int endIndex = (int) px;
            if (endIndex >= waveform.length) {
                endIndex = waveform.length - 1;
            }

            Point displayRange = new Point(startIndex, endIndex);

            int containerWidth = clipBounds.width();

            // step is bytes per pixel, and interval is half of it but at least 1. For example, 400
            // bytes over 200 pixels give step 2 and interval 1, so each pixel scans a window of
            // plus or minus one byte.
            float step = (float) (displayRange.y - displayRange.x + 1) / containerWidth;
            int interval = (int) (step / 2);
            if (interval <= 0) {
                interval = 1;
            }

            for (int i = 0; i < containerWidth; i++) {
                int sampleIndex = (int) (i * step + displayRange.x);
                int numSamples = 0;
                //compute max amplitude of the pixel
                for (int j = Math.max(0, sampleIndex - interval); j <= Math.min(displayRange.y, sampleIndex + interval); j++) {
                    // Bytes are read unsigned with 128 as the centre, so the deviation is abs(b -
                    // 128).
                    if (numSamples < Math.abs((waveform[j] & 0xFF) - 128)) {
                        numSamples = Math.abs((waveform[j] & 0xFF) - 128);
                    }
                }

                // For example, with an inner height of 100, a peak deviation of 32 and a scale of
                // 1, the height is 100 * 64 * 1 / 128 = 50 px. Silent stretches still get the 2 px
                // minimum.
                int lineHeight = (int) Math.ceil((getMeasuredHeight() - verticalPadding * 2) * (numSamples * 2 & 0xFF) * amplitudeScale / 128);
                if (lineHeight < 2) {
                    lineHeight = 2;
                }

                canvas.drawLine(i, getMeasuredHeight() / 2 - (float) lineHeight / 2, i, getMeasuredHeight() / 2 + (float) lineHeight / 2, paint2);
            }

            canvas.restore();
        } else {
            // The paint and the hint width are created once and reused on later draws without
            // data.
            if (textPaint == null) {
                textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.FILTER_BITMAP_FLAG);
                textPaint.setColor(0xFFFFFFFF);
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, displayMetrics);
                textPaint.setTextSize(fontSize);
            }

            if (hintText == null) {
                Resources r = getResources();
                hintText = r.getString(R.string.kb);
                textWidth = hintText != null ? textPaint.measureText(hintText) : 0;
            }

            // The x position centres the text across the measured width, then shifts it left by
            // horizontalPadding. The y position is handleTouchWidth below the vertical middle.
            canvas.drawText(hintText,
                    (getMeasuredWidth() - textWidth) / 2 - horizontalPadding,
                    (getMeasuredHeight() >> 1) + handleTouchWidth,
                    textPaint);
        }
    }

    private String audioPath;

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setZoom(int zoom) {
        // zoom is divided by 1000000 as an integer before the float division, so only whole
        // millions change the result; for example, 2300000 gives 1.5 + 2 / 2.3 ≈ 2.37.
        this.widthScale = 1.5F + zoom / 1000000 / 2.3F;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int availableWidth = contentWidth - horizontalPadding * 2;
        // For example, contentWidth 2040, padding 20, position 0.25 and scroll 300 give 20 + 500 -
        // 300 = 220.
        int left = horizontalPadding + (int) (availableWidth * position) - scrollOffset;

        // The band is drawn only when the right handle lies to the right of the marker.
        if (rightHandleX - left > 0) {
            paint.setColor(0x306748FF);
            canvas.drawRect(left, verticalPadding,
                    rightHandleX, getMeasuredHeight() - verticalPadding,
                    paint);
        }

        // The marker is skipped when none of its width falls within the view.
        if (left - lineWidth / 2 <= getMeasuredWidth() && left + lineWidth / 2 >= 0) {
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(left - lineWidth / 2, verticalPadding,
                    left + lineWidth / 2, getMeasuredHeight() - verticalPadding,
                    paint);
        }
    }
}
