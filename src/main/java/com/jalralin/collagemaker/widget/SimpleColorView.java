/*
 * Fills its whole bounds with one colour set through setColor, and keeps a hex string of that
 * colour for getColorString.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import unnamed.StringUtils;

public class SimpleColorView extends View {
    private String colorHex = "#F3F3F3";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG );
    
    public SimpleColorView(Context context) {
        super(context);
    }

    public SimpleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /**
     * Integer.toHexString gives unsigned digits, including alpha, with no leading zeros. So
     * 0xFF2196F3 becomes #ff2196f3, while 0x000000FF becomes #ff.
     */
    public void setColor(int color) {
        colorHex = StringUtils.newBuilder("#").append(
                Integer.toHexString(color)).toString();
        paint.setColor(color);
        invalidate();
    }

    public String getColorString() {
        return colorHex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers the area from 0,0 to the current width and height with the paint's colour.
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable parcelable = super.onSaveInstanceState();
        
        return parcelable;
    }
    
    
}
