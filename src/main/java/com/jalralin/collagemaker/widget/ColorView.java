/*
 * Fills a full-width rectangle with fillPaint, leaving vertical space set by a 10dp margin. By
 * default the margin is left above and below; when flipped is set, the rectangle starts at the top
 * and twice the margin is left at the bottom. Every constructor runs initView, which builds the
 * paints and margin before any draw.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class ColorView extends View {
    private Paint fillPaint;
    private Paint overlayPaint;
    private Paint strokePaint;
    private int margin;
    private boolean flipped;

    public ColorView(Context context) {
        super(context);
        initView(context);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        overlayPaint.setARGB(51, 255, 255, 255);
        setLayerType(View.LAYER_TYPE_SOFTWARE, overlayPaint);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.rgb(85, 85, 85));

        // margin is in pixels: at a density of 3, the 10dp margin becomes 30px.
        margin = DensityUtils.dpToPx(context, 10);
        DensityUtils.dpToPx(context, 2);

        setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 100px-tall view with a 30px margin, flipped fills rows 0 to 40 and the default
        // fills rows 30 to 70, so both bands are 40px tall.
        if (flipped) {
            canvas.drawRect(0, 0, getWidth(), getHeight() - margin * 2, fillPaint);
        } else {
            canvas.drawRect(0, margin, getWidth(), getHeight() - margin, fillPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
}
