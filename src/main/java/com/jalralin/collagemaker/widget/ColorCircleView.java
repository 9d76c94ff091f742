/*
 * Draws a filled color circle of diameter size in the middle of the view, first into an offscreen
 * bitmap that is then copied onto the view's canvas. The three paints are static and shared by
 * every instance; the first constructor creates them. Because the stroke paint is shared, its
 * color is set again before each use. White gets a red diagonal line and a light outline, and
 * other colors get a white ring when checked. setColor redraws at once, while size and checked
 * state take effect on the next onDraw.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import unnamed.TextureUtils;

public class ColorCircleView extends View {

    private static Paint strokePaint;
    private static Paint circlePaint;
    private static Paint crossPaint;
    /**
     * Default fill, used until setColor is called.
     */
    private int color = -7829368;
    private int size = TextureUtils.toPx(getContext(), 24.0F);
    private boolean selected;
    private Bitmap bitmap;
    private Canvas canvas;

    public ColorCircleView(Context context) {
        super(context);
        if (circlePaint == null) {
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStrokeWidth(TextureUtils.toPx(getContext(), 2.0F));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.parseColor("#484848"));
            crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            crossPaint.setColor(Color.RED);
            crossPaint.setStrokeWidth(TextureUtils.toPx(getContext(), 2.0F));
            crossPaint.setStyle(Paint.Style.STROKE);
        }
        // A failed allocation is swallowed and leaves bitmap null, so onDraw tries again at the
        // measured size.
        try {
            bitmap = Bitmap.createBitmap(TextureUtils.toPx(getContext(),size), TextureUtils.toPx(getContext(),size), Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
        } catch (Throwable e) {
        }
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setSize(int size) {
        if (this.size == size) {
            return;
        }
        this.size = size;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas1) {
        // Rebuilds the buffer whenever the measured width changes, recycling the old one first to
        // free its pixels.
        if (bitmap == null || bitmap.getWidth() != getMeasuredWidth()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            try {
                bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            } catch (Throwable e) {
            }
        }
        circlePaint.setColor(color);
        if (bitmap != null) {
            // Clears the previous frame, because the buffer is reused across draws.
            bitmap.eraseColor(Color.TRANSPARENT);
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, size / 2, circlePaint);
            if (color == Color.WHITE) {
                float x = getMeasuredWidth() / 2;
                float y = getMeasuredHeight() / 2;
                // The inset keeps the line inside the circle; with size 72 the circle radius is 36
                // and r is 26.
                float r = (size / 2) - 10;
                float z = (float) (r * Math.sin(45));
                canvas.drawLine(x - z, y - z, x + z, y + z, crossPaint);

                strokePaint.setColor(Color.parseColor("#C8C8C8"));
                // The radius is cut by half the stroke width because a stroke is centered on its
                // path; size 72 with a 6 px stroke gives radius 33, so the outer edge lands on 36.
                canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (size - strokePaint.getStrokeWidth()) / 2, strokePaint);
            } else {
                if (selected) {
                    strokePaint.setColor(Color.parseColor("#FFFFFF"));
                    canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, (size - strokePaint.getStrokeWidth()) / 2, strokePaint);
                }
            }
            canvas1.drawBitmap(bitmap, 0, 0, null);
        }
    }

    public void setChecked(boolean selected) {
        if (selected == this.selected) {
            return;
        }
        this.selected = selected;
    }
}
