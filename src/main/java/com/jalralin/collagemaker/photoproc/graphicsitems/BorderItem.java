/*
 * Places the app's watermark in the bottom-right corner of the canvas and of the saved picture.
 * updateBounds must run once the canvas size is known. It fixes ratio, the drawable's size and the
 * canvas box that containsPoint uses. drawInto rescales that same layout to the saved picture's
 * width.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The watermark over the photo. mappedPoints holds the canvas as left, top, right, bottom; the
 * watermark sits in its bottom-right corner at its drawable's size times getRatio. ItemView draws
 * it on screen with its own hit rect, so draw adds nothing; drawInto puts it into the saved
 * picture.
 */
public class BorderItem extends BaseItem {
    private float ratio;
    private int markWidth;
    private int markHeight;

    /**
     * Lays the watermark out for the current canvas size. False when the canvas has no size yet.
     */
    public boolean updateBounds() {
        if (width <= 0 || height <= 0) {
            return false;
        }
        Drawable mark = ContextCompat.getDrawable(context, R.drawable.wm);
        // Full size on a canvas as wide as the screen's shorter side, proportionally smaller on a
        // smaller canvas.
        int screen = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        // For a 1080x1920 screen and a 720x960 canvas, ratio is 720 / 1080, about 0.67.
        ratio = Math.min(width, height) / (float) screen;
        markWidth = mark.getIntrinsicWidth();
        markHeight = mark.getIntrinsicHeight();
        // Only indices 0 to 3 are set here, as a left, top, right, bottom box rather than four
        // corners.
        mappedPoints[0] = 0;
        mappedPoints[1] = 0;
        mappedPoints[2] = width;
        mappedPoints[3] = height;
        return true;
    }

    public float getRatio() {
        return ratio;
    }

    private RectF getMarkRect(float canvasWidth, float canvasHeight, float markScale) {
        float w = markWidth * markScale;
        float h = markHeight * markScale;
        return new RectF(canvasWidth - w, canvasHeight - h, canvasWidth, canvasHeight);
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // With a 300x100 drawable at ratio 0.67 on a 720x960 canvas, the hit box runs from about
        // (520, 893) to (720, 960).
        return getMarkRect(mappedPoints[2], mappedPoints[3], ratio).contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void drawInto(Bitmap bitmap) {
        // width is the canvas width from BaseItem; without it outScale cannot be worked out.
        if (width <= 0) {
            return;
        }
        Drawable mark = ContextCompat.getDrawable(context, R.drawable.wm);
        // The scale is taken from widths only and used for both sides: a save 2160 wide from a
        // canvas 720 wide gives 3, so the mark is drawn at about 600x200.
        float outScale = bitmap.getWidth() / (float) width;
        RectF rect = getMarkRect(bitmap.getWidth(), bitmap.getHeight(), ratio * outScale);
        mark.setBounds(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right),
                Math.round(rect.bottom));
        // Draws straight onto bitmap, which must be mutable for a Canvas to wrap it.
        mark.draw(new Canvas(bitmap));
    }
}
