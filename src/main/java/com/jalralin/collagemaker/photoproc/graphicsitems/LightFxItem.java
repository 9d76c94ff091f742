/*
 * Holds one overlay effect image placed over the photo, plus the brush strokes painted on it. Two
 * transforms are kept side by side. The inherited Android matrix, with boundPoints and
 * mappedPoints, gives the on-screen bounds and carries the strokes. transX, transY, glRotation and
 * baseScale feed getGlMatrix, which builds a 4x4 OpenGL matrix that also reflects the photo's
 * rotation and flips. loadImage must run first because it sets both transforms; the move, scale
 * and rotate methods then update one or both, and only some of them move the strokes.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.Logger2;
import unnamed.TransformState;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class LightFxItem extends BaseItem {
    private Paint eraserPaint;
    private Paint bitmapPaint;
    private boolean eraseMode;
    private float alpha = 1f;
    private boolean enabled = true;
    private float imageWidth;
    private float imageHeight;
    private int blendMode;
    /**
     * Extra transform that resetMatrix removes from the item and stroke matrices; callers change
     * it through the reference getAdjustMatrix returns.
     */
    private Matrix adjustMatrix = new Matrix();
    /**
     * Shared output buffer: both getGlMatrix methods overwrite and return this same array, so each
     * result must be used or copied before the next call.
     */
    private float[] glMatrix = new float[16];
    private float glRotation;
    private float transX;
    private float transY;
    /**
     * Scale in OpenGL terms for both axes, reset by loadImage and multiplied by scaleItem.
     */
    private float baseScale = 1f;
    private Uri imageUri;
    private List<BrushStrokeItem> strokes = new ArrayList<>();

    private float brushWidth;

    public LightFxItem() {
        new RectF();
        new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        brushWidth = 15f;

        BitmapUtils.decodeResource(context.getResources(), R.drawable.wo);
    }

    @Override
    public void draw(Canvas gifCanvas) {

    }

    @Override
    public void drawInto(Bitmap bitmap) {

    }

    public int getBlendMode() {
        return blendMode;
    }

    public BrushStrokeItem getLastStroke() {
        if (strokes.size() > 0)
            return strokes.get(strokes.size() - 1);
        else return null;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * @param imageUri image to load
     * @param mode     1 to fill the item bounds, otherwise fit inside them
     * @return whether the image was loaded
     */
    public boolean loadImage(Uri imageUri, int mode) {
        this.imageUri = imageUri;
        boolean result = false;
        Bitmap bitmap = BitmapLoader.loadBitmap(context, this.imageUri);
        if (BitmapUtils.isValid(bitmap)) {
            // Mode 1 covers the item by taking the larger ratio. Example: for a 1000x800 item and
            // a 2000x1000 bitmap, max(800/1000, 1000/2000) = 0.8, drawn at 1600x800. Otherwise
            // scale is width over the bitmap's longer side: 1000/2000 = 0.5, drawn at 1000x500.
            if (mode == 1) {
                scale = Math.max((height * 1.0f) / bitmap.getHeight(), (width * 1.0f) / bitmap.getWidth());
            } else {
                scale = (width * 1.0f) / Math.max(bitmap.getWidth(), bitmap.getHeight());
            }
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            matrix.reset();
            matrix.postScale((float) scale, (float) scale);
            // Centres the scaled image in the item; in the mode 1 example the offset is (500 -
            // 800, 400 - 400) = (-300, 0).
            matrix.postTranslate((float) (width / 2 - (double) imageWidth * scale / 2.0), (float) (height / 2 - (double) imageHeight * scale / 2.0));
            // corner and center points of the image
            float w = imageWidth, h = imageHeight;
            // Ten floats: four corners clockwise from top-left, then the centre. `mappedPoints`
            // receives their mapped positions.
            float[] originPreRotation0 = boundPoints;
            originPreRotation0[0] = 0; // 0, 0
            originPreRotation0[1] = 0;
            originPreRotation0[2] = originPreRotation0[0] + w; // 1, 0
            originPreRotation0[3] = 0;
            originPreRotation0[4] = originPreRotation0[0] + w; // 1, 1
            originPreRotation0[5] = originPreRotation0[1] + h;
            originPreRotation0[6] = 0; // 0 , 1
            originPreRotation0[7] = originPreRotation0[1] + h;
            // center
            originPreRotation0[8] = originPreRotation0[0] + w / 2f;
            originPreRotation0[9] = originPreRotation0[1] + h / 2f;
            // mappedPoints now holds the on-screen corners and centre that getBounds reads.
            matrix.mapPoints(mappedPoints, boundPoints);

            // The GL transform restarts from identity on each successful load, discarding earlier
            // moves and rotations.
            android.opengl.Matrix.setIdentityM(glMatrix, 0);

            glRotation = 0f;
            baseScale = 1f;
            if (mode == 1) {
                // GL scale for cover mode is the long-to-short ratio of the item: 1000x800 gives
                // 1.25.
                baseScale = Math.max((height * 1.0f) / width, (width * 1.0f) / height);
            }
            transX = 0f;
            transY = 0f;

            result = true;
        } else {
            // On failure the uri is still stored, but the matrix and GL state keep their previous
            // values.
            Logger2.log("LightFxItem", "Load LightFX Failed!");
        }
        return result;
    }

    @Override
    public void translate(float dx, float dy) {
        // Moves the image on screen, then turns the pixel delta into GL units. The view's extent
        // counts as 2 units, and the delta is divided by the zoom from TransformState. The longer
        // axis is then multiplied by the aspect ratio, and both axes are divided by baseScale.
        // Example: width 1000, height 500, zoom 1, baseScale 1 and dx 250 give tx 0.5, and transX
        // grows by 1.0. Strokes do not move.
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(mappedPoints, boundPoints);

        float tx = dx / width * 2.0f / TransformState.getScale();
        float ty = dy / height * 2.0f / TransformState.getScale();

        float mx, my;
        if (width > height) {
            mx = tx * ((width) * 1.0f / height) / baseScale;
            my = ty / baseScale;
        } else {
            mx = tx / baseScale;
            my = ty * ((height) * 1.0f / width) / baseScale;
        }

        this.transX += mx;
        this.transY += my;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // Alpha from 0 to 1 maps to 0 to 255 with truncation, so 0.5 becomes 127.
        if (bitmapPaint != null)
            bitmapPaint.setAlpha((int) (alpha * 255));
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void translateWithStrokes(float dx, float dy) {
        // Moves the image and every stroke by the same pixel delta but, unlike translate, leaves
        // transX and transY unchanged.
        matrix.postTranslate(dx, dy);
        matrix.mapPoints(mappedPoints, boundPoints);

        for (BrushStrokeItem stroke : strokes) {
            stroke.matrix.postTranslate(dx, dy);
        }
    }

    public void setEraseMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
    }

    @Override
    public RectF getBounds() {
        // Axis-aligned box centred on the item centre, sized from the top edge's horizontal extent
        // and the right edge's vertical extent after mapping.
        float centerX = getCenterX();
        float centerY = getCenterY();
        float xLength = Math.abs(mappedPoints[2] - mappedPoints[0]);
        float yLength = Math.abs(mappedPoints[5] - mappedPoints[3]);
        float newLeft = centerX - xLength / 2;
        float newTop = centerY - yLength / 2;
        float newRight = centerX + xLength / 2;
        float newBottom = centerY + yLength / 2;
        return new RectF(newLeft, newTop, newRight, newBottom);
    }

    @Override
    public void resetMatrix() {
        // Undoes the adjust transform by post-concatenating its inverse into the item and every
        // stroke, then resets it so that a later call does not undo it twice. If invert fails it
        // returns false, the inverse stays identity, and only the log shows it.
        if (adjustMatrix != null && !adjustMatrix.isIdentity() && matrix != null) {
            Matrix inverseMatrix = new Matrix();
            Logger2.log("LightFxItem", "mAdjustMatrix.invert result=" + this.adjustMatrix.invert(inverseMatrix));
            this.matrix.postConcat(inverseMatrix);
            for (BrushStrokeItem stroke : strokes) {
                stroke.matrix.postConcat(inverseMatrix);
            }

            adjustMatrix.reset();
        }
        super.resetMatrix();

        if (imageUri != null) {
            // Saved under LightFXPath in the inherited bundle after the base reset.
            bundle.putString("LightFXPath", imageUri.toString());
        }
    }

    /**
     * Requires a photo item. Overwrites the inherited scale with the photo's width over height, or
     * height over width when its rotation is a multiple of 180. transX is then divided by it and
     * transY multiplied by it. Example: an unrotated 4000x3000 photo gives 0.75, so transX 0.3
     * becomes 0.4 and transY 0.3 becomes 0.225.
     */
    public void adjustRatio() {
        GridImageItem imageItem = ItemUtils.getImageItem();
        int width = imageItem.getOrgImageWidth();
        int height = imageItem.getOrgImageHeight();

        scale = (float) width / (float) height;
        if (imageItem.rotation % 180 == 0) {
            scale = (float) height / (float) width;
        }

        transX = (float) (transX / scale);
        transY = (float) (transY * scale);
    }

    public Matrix getAdjustMatrix() {
        return adjustMatrix;
    }

    /**
     * 0 while the effect is switched off (the panel's hold-to-compare button).
     */
    public float getAlpha() {
        return enabled ? alpha : 0f;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Bitmap getBitmap() {
        // Goes through BitmapLoader on every call instead of keeping a reference in this item.
        return BitmapLoader.loadBitmap(context, imageUri);
    }

    public float[] getGlMatrix() {
        // Requires a photo item. android.opengl.Matrix post-multiplies, so vertices get glRotation
        // first, then the translation, then the photo turn, then the signed scale, where each flip
        // negates its axis. The turn of -2 times the photo rotation is applied when that rotation
        // is a multiple of 180, or when both flips or neither are set. getGlMatrixRotated covers
        // exactly the other cases; for example, rotation 90 with only a horizontal flip turns by
        // -180 there and not here.
        BaseItem baseItem = (BaseItem) ItemUtils.getImageItem();
        android.opengl.Matrix.setIdentityM(glMatrix, 0);

        float scaleX = baseScale * (baseItem.flipHorizontal ? -1 : 1);
        float scaleY = baseScale * (baseItem.flipVertical ? -1 : 1);
        android.opengl.Matrix.scaleM(glMatrix, 0, scaleX, scaleY, 1f);

        if (baseItem.rotation % 180 == 0 || !(baseItem.flipHorizontal ^ baseItem.flipVertical)) {
            android.opengl.Matrix.rotateM(glMatrix, 0, -2f * baseItem.rotation, 0f, 0f, 1.0f);
        }
        android.opengl.Matrix.translateM(glMatrix, 0, transX, transY, 0f);
        android.opengl.Matrix.rotateM(glMatrix, 0, glRotation, 0f, 0f, 1.0f);
        return glMatrix;
    }


    public float[] getGlMatrixRotated() {
        BaseItem baseItem = (BaseItem) ItemUtils.getImageItem();
        android.opengl.Matrix.setIdentityM(glMatrix, 0);

        float scaleX = baseScale * (baseItem.flipHorizontal ? -1 : 1);
        float scaleY = baseScale * (baseItem.flipVertical ? -1 : 1);
        android.opengl.Matrix.scaleM(glMatrix, 0, scaleX, scaleY, 1f);

        if (baseItem.rotation % 180 != 0) {
            if (baseItem.flipHorizontal ^ baseItem.flipVertical) {
                android.opengl.Matrix.rotateM(glMatrix, 0, -2f * baseItem.rotation, 0f, 0f, 1.0f);
            }
        }
        android.opengl.Matrix.translateM(glMatrix, 0, transX, transY, 0f);
        android.opengl.Matrix.rotateM(glMatrix, 0, glRotation, 0f, 0f, 1.0f);
        return glMatrix;
    }

    public void moveStrokes(float x, float y) {
        // Moves only the item matrix and mapped points; the stroke matrices and GL offsets stay as
        // they are.
        matrix.postTranslate(x, y);
        matrix.mapPoints(mappedPoints, boundPoints);
    }

    public void addStroke(float x, float y) {
        // Starts a new stroke at (x, y). In erase mode it paints transparent with CLEAR; otherwise
        // it paints white with DST_ATOP. Its width is brushWidth in dp converted to pixels, and
        // its blur radius is the same value without conversion.
        BrushStrokeItem item0 = new BrushStrokeItem(context);
        item0.moveTo(x, y);

        if (eraseMode) {
            item0.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            item0.paint.setColor(Color.TRANSPARENT);
        } else {
            item0.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
            item0.paint.setColor(Color.WHITE);
        }

        item0.strokeWidth = brushWidth;
        item0.paint.setStrokeWidth(DensityUtils.dpToPx(item0.context, item0.strokeWidth));
        item0.paint.setMaskFilter(new BlurMaskFilter(item0.strokeWidth, BlurMaskFilter.Blur.NORMAL));

        BitmapUtils.decodeResource(context.getResources(), R.drawable.wo);

        // Becomes the last stroke, so addPoint extends it from now on.
        strokes.add(item0);
    }

    /**
     * @param scale horizontal scale
     * @param sy    vertical scale
     * @param px    pivot x
     * @param py    pivot y
     */
    public void scaleStrokes(float scale, float sy, float px, float py) {
        // Scales the image and every stroke about the same pivot; unlike scaleItem, it leaves the
        // GL state unchanged.
        matrix.postScale(scale, sy, px, py);
        matrix.mapPoints(mappedPoints, boundPoints);

        for (BrushStrokeItem stroke : strokes) {
            stroke.matrix.postScale(scale, sy, px, py);
        }
    }

    @Override
    public void release() {
        synchronized (LightFxItem.class) {

        }
    }

    public synchronized void addPoint(PointF point) {
        // Extends the newest stroke; a stroke is started here only when none exist yet, so any
        // later new stroke needs an explicit addStroke.
        if (getLastStroke() != null) {
            getLastStroke().addPoint(point);
        } else {
            addStroke(point.x, point.y);
        }
    }

    /**
     * Scales around the item center; the given pivot is ignored.
     */
    @Override
    public void scaleItem(float scale, float px, float py) {
        super.scaleItem(scale, width / 2f, height / 2f);
        // Keeps the GL scale in step: a baseScale of 1.25 scaled by 2 becomes 2.5.
        baseScale = baseScale * scale;
    }

    @Override
    public void rotateItem(float degree) {
        super.rotateItem(degree);
        // Degrees accumulate without wrapping, so repeated turns can exceed 360.
        this.glRotation += degree;
    }
}
