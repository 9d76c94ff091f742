/*
 * Sets up the inherited paint as a soft, round-ended stroke: its width is converted from dp to
 * pixels, its edge is blurred with a radius equal to strokeWidth, its corners are rounded with
 * radius 10, and its colour stays transparent until LightFxItem.addStroke sets one.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;

import unnamed.DensityUtils;

public class BrushStrokeItem extends SmoothPath {
    public BrushStrokeItem(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DensityUtils.dpToPx(context, strokeWidth));
        paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
        paint.setPathEffect(new CornerPathEffect(10));
        paint.setColor(Color.TRANSPARENT);
    }
}
