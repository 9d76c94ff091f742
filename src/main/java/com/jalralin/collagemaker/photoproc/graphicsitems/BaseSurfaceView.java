/*
 * Base for drawing surfaces that sit above the rest of the window. On construction it registers
 * itself as its holder's callback, puts the surface on top in Z order with a translucent pixel
 * format so content beneath shows through, and chooses a hardware or software layer. Subclasses
 * supply the SurfaceHolder.Callback methods and draw through the shared holder field.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import unnamed.ViewUtils;

public abstract class BaseSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Set in initView from getHolder(), so it is non-null once either constructor returns.
     */
    protected SurfaceHolder holder;

    public BaseSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initView(context);
    }

    public BaseSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        initView(context);
    }

    protected void initView(Context context) {
        holder = getHolder();
        holder.addCallback(this);

        // Z order has to be set before the surface is attached to its window, which is why it is
        // done during construction.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        if (isTopLayerSupported()) {
            ViewUtils.setLayerType(this, View.LAYER_TYPE_HARDWARE, null);
        } else {
            ViewUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Returns true on every API level, so initView takes the hardware-layer branch. Subclasses can
     * override it to get the software layer.
     */
    protected boolean isTopLayerSupported() {
        int apiLevel = Build.VERSION.SDK_INT;
        return true;
    }
}
