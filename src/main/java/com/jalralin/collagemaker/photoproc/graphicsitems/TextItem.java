/*
 * Models an editable, styled text overlay for a canvas and draws it. Setters and presets change
 * paints, colours, shadows, textures and spacing, then rebuild three StaticLayouts of the same
 * width: text, stroke and shadow. updateBounds turns the text layout size into local corner
 * points, and matrix, or snapMatrix in fixed style, maps them to the screen. draw and drawInto
 * both run drawContent, which paints in this order: background, shadow copies, stroke, then fill.
 * The @Expose fields round-trip through Gson in toParcelable and fromParcelable, and
 * fromParcelable rebuilds the paints, layouts and gradients that are not serialized.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import androidx.core.app.c;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.Preferences;

import unnamed.BitmapUtils;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import com.google.gson.annotations.Expose;
import unnamed.FileUtils;
import unnamed.GradientConfig;
import unnamed.GradientOrientationUtils;
import unnamed.GradientPresets;
import com.google.gson.GsonBuilder;
import unnamed.MatrixDeserializer;
import unnamed.MatrixSerializer;
import unnamed.RectFDeserializer;
import unnamed.RectFSerializer;
import com.google.gson.annotations.SerializedName;
import unnamed.StringUtils;
import unnamed.Trace;
import com.google.gson.reflect.TypeToken;
import unnamed.TypefaceCache;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Style 1 is the fixed layout: it spans displayLayoutWidth, uses snapMatrix and has no side
 * padding. Other styles size to the text and move with matrix.
 */
public class TextItem extends BaseTimedItem implements com.torsavia.videocore.bean.TextOverlay {
    /**
     * Four start/end colour pairs; cycleColors lists all eight in order, so the per-character
     * colouring repeats every eight characters.
     */
    private static final int SPF3_Gradient1_Start = android.graphics.Color.parseColor("#7B4DEA");
    private static final int SPF3_Gradient1_End = android.graphics.Color.parseColor("#2DDD78");
    private static final int SPF3_Gradient2_Start = android.graphics.Color.parseColor("#FF5946");
    private static final int SPF3_Gradient2_End = android.graphics.Color.parseColor("#A47EF7");
    private static final int SPF3_Gradient3_Start = android.graphics.Color.parseColor("#FFE700");
    private static final int SPF3_Gradient3_End = android.graphics.Color.parseColor("#E7465B");
    private static final int SPF3_Gradient4_Start = android.graphics.Color.parseColor("#2CBDE2");
    private static final int SPF3_Gradient4_End = android.graphics.Color.parseColor("#FF850C");

    /**
     * Blur amount for the shadow copies: drawContent uses degreeProgress / 20 as the
     * BlurMaskFilter radius, and 0 turns blur off.
     */
    @Expose
    @SerializedName("mDegreeProgress")
    private int degreeProgress;

    /**
     * Displayed text after the case transform of textCaseType has been applied to inputText.
     */
    @Expose
    @SerializedName("mText")
    private String text;

    /**
     * Colour bands for the vertical-colour mode; index i is paired with verticalRects[i], so both
     * arrays must have the same length.
     */
    @Expose
    @SerializedName("mVerticalColors")
    private int[] verticalColors;

    /**
     * Clip rectangles recomputed on every draw from the layout height, one per entry in
     * verticalColors.
     */
    @Expose
    @SerializedName("mVerticalRects")
    private RectF[] verticalRects;

    /**
     * Path of an image used as a fill texture; drawContent uses it only while fontTextureBitmap is
     * also a valid bitmap.
     */
    @Expose
    @SerializedName("mFontTexturePath")
    private String fontTexturePath;

    /**
     * Text exactly as entered, kept so textCaseType 1 can restore the original casing after an
     * upper- or lower-case transform.
     */
    @Expose
    @SerializedName("mInputText")
    private String inputText;

    @Expose
    @SerializedName("mFontPath")
    private String fontPath;

    /**
     * Extra space below the text that updateBounds adds to the height; the bubble preset sets it
     * to 4dp.
     */
    @Expose
    @SerializedName("mBoundPaddingBottom")
    private int boundPaddingBottom;

    @Expose
    @SerializedName("mFontName")
    private String fontName;

    /**
     * Set by one art preset that applies a vertical two-colour LinearGradient to textPaint;
     * resetTextColor and setTextGradient clear it.
     */
    @Expose
    @SerializedName("isLinearGradientFont")
    private boolean linearGradientFont;

    /**
     * Canvas size that the item lives in; it caps textWidth, sizes fixed-style bounds and sizes
     * the bubble and texture bitmaps.
     */
    @Expose
    @SerializedName("displayLayoutWidth")
    private int displayLayoutWidth;

    @Expose
    @SerializedName("displayLayoutHeight")
    private int displayLayoutHeight;

    /**
     * Bitmaps, paints and layouts below are not exposed to Gson, so fromParcelable must rebuild
     * them after deserialising.
     */
    private Object tag;
    private Bitmap fontTextureBitmap;
    private TextPaint textPaint;
    private TextPaint strokeTextPaint;
    private TextPaint shadowPaint;
    private StaticLayout textLayout;
    private StaticLayout strokeLayout;
    private StaticLayout shadowLayout;
    private Drawable drawable;
    private Bitmap bubbleBitmap;
    private Typeface typeface;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Expose
    @SerializedName("mTextColor")
    private int textColor = Color.WHITE;

    @Expose
    @SerializedName("isCustomTextColor")
    private boolean customTextColor = false;

    @Expose
    @SerializedName("mTextSize")
    private int textSize = 24;

    /**
     * Default for a fresh instance; restoreFromPreferences replaces it with the stored value, or
     * with centre when none is stored.
     */
    @Expose
    @SerializedName("mAlignment")
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    /**
     * Width passed to all three StaticLayouts: the widest line of text, capped at
     * displayLayoutWidth in fixed style or displayLayoutWidth minus horizontalMargin otherwise.
     */
    @Expose
    @SerializedName("mTextWidth")
    private int textWidth;

    /**
     * 1 keeps the input casing, 2 upper case, 3 capitalises the first character, 4 lower case;
     * other values leave the text as is.
     */
    @Expose
    @SerializedName("mTextCaseType")
    private int textCaseType = 1;

    @Expose
    @SerializedName("isArtFont")
    private boolean artFont = false;

    /**
     * 1 means fixed layout (see isFixedLayout); restoreFromPreferences and refreshLayouts give
     * every other value the 5dp padding path.
     */
    @Expose
    @SerializedName("mStyle")
    private int style = 2;

    /**
     * Alpha 0–255 derived from textOpacityProgress; it also sets the alpha of the shadow and
     * stroke passes.
     */
    @Expose
    @SerializedName("mTextOpacity")
    private int textOpacity = 255;

    @Expose
    @SerializedName("mBgOpacity")
    private int bgOpacity = 255;

    /**
     * Slider values 0–100 for opacity; the matching setters convert them to 0–255 and ignore
     * results outside that range.
     */
    @Expose
    @SerializedName("mTextOpacityProgress")
    private int textOpacityProgress = 100;

    @Expose
    @SerializedName("mBgOpacityProgress")
    private int bgOpacityProgress = 100;

    /**
     * Percentage by which each shadow offset in shadowTranslateX/Y is scaled; at 0 all shadow
     * copies sit under the text.
     */
    @Expose
    @SerializedName("mShadowProgress")
    private int shadowProgress = 0;

    @Expose
    @SerializedName("mEnableShadow")
    private boolean shadowEnabled = true;

    /**
     * -20 marks "no background colour"; drawContent skips the coloured rectangle while bgColor
     * holds it.
     */
    @Expose
    @SerializedName("mBgColor")
    private int bgColor = -20;

    @Expose
    @SerializedName("isCustomBgColor")
    private boolean customBgColor = false;

    /**
     * Index into GradientPresets; -1 means none, and fromParcelable rebuilds a GradientDrawable
     * only for values above -1.
     */
    @Expose
    @SerializedName("mGradientPosition")
    private int gradientPosition = -1;

    /**
     * Read only by setTypeface; in non-fixed style a true value keeps the current textWidth
     * instead of remeasuring.
     */
    private boolean keepWidth;

    /**
     * Fallback width returned by measureMaxLineWidth, plus padding, when the text is null.
     */
    @Expose
    @SerializedName("mMinTextWidth")
    private int minTextWidth = DensityUtils.dpToPx(context, 50f);

    /**
     * Pixel distance used by one art preset for its two offset shadow copies.
     */
    @Expose
    @SerializedName("mTranslateVT123")
    private int shadowOffset = DensityUtils.dpToPx(context, 2f);

    /**
     * Space kept free beside non-fixed text, subtracted from displayLayoutWidth when capping
     * textWidth.
     */
    private int horizontalMargin = DensityUtils.dpToPx(context, 35f);

    @Expose
    @SerializedName("mDrawableCornerRadius")
    private int drawableCornerRadius = DensityUtils.dpToPx(context, 5f);

    /**
     * Pixel stroke width; it is recomputed from strokeWidthProgress, so the value set here is
     * overwritten once initStrokeLayout runs.
     */
    @Expose
    @SerializedName("mBgTextStrokeWidth")
    private int strokeWidth = DensityUtils.spToPx(context, 0);

    @Expose
    @SerializedName("mBgTextStrokeWidthProgress")
    private int strokeWidthProgress = 40;

    /**
     * Stroke colour; -20 marks "none", and hasStroke then needs a shader on strokeTextPaint
     * instead.
     */
    @Expose
    @SerializedName("mBgTextColor")
    private int bgTextColor = -20;

    @Expose
    @SerializedName("isCustomBorderColor")
    private boolean customBorderColor = false;

    /**
     * 0 means no gradient; setTextGradient and setBorderGradient return early for id 0, which
     * fromParcelable relies on.
     */
    @Expose
    @SerializedName("mTextGradientId")
    private int textGradientId = 0;

    @Expose
    @SerializedName("mTextGradientRotation")
    private float textGradientRotation = 0;

    @Expose
    @SerializedName("mBorderGradientId")
    private int borderGradientId = 0;

    @Expose
    @SerializedName("mBorderGradientRotation")
    private float borderGradientRotation = 0;

    @Expose
    @SerializedName("mLabelGradientRotation")
    private float labelGradientRotation = 0;

    /**
     * Letter spacing in ems, derived as letterSpacingProgress / 1000 * 5.
     */
    @Expose
    @SerializedName("letterSpacing")
    private float letterSpacing = 0;

    @Expose
    @SerializedName("letterSpacingProgress")
    private int letterSpacingProgress;

    @Expose
    @SerializedName("mSpacingMultProgress")
    private int spacingMultProgress;

    /**
     * Line-spacing multiplier passed to every StaticLayout, derived from spacingMultProgress.
     */
    @Expose
    @SerializedName("mSpacingMult")
    private float spacingMult = 1;

    /**
     * Shadow offsets in parallel with shadowColors: copy i is drawn at (shadowTranslateX[i],
     * shadowTranslateY[i]) scaled by shadowProgress, so all three arrays need the same length.
     */
    @Expose
    @SerializedName("translateX")
    private float[] shadowTranslateX = new float[]{5};

    @Expose
    @SerializedName("translateY")
    private float[] shadowTranslateY = new float[]{5};

    @Expose
    @SerializedName("shadowColors")
    private int[] shadowColors = new int[]{Color.BLACK};

    /**
     * Colours applied one per character, in order, when cycleColorEnabled is set.
     */
    private int[] cycleColors = new int[]{
            SPF3_Gradient1_Start, SPF3_Gradient1_End,
            SPF3_Gradient2_Start, SPF3_Gradient2_End,
            SPF3_Gradient3_Start, SPF3_Gradient3_End,
            SPF3_Gradient4_Start, SPF3_Gradient4_End,
    };

    /**
     * Wraps the string resource in one space on each side, so a resource value of "x" yields " x
     * ".
     */
    public static String getSpacedText(Context context) {
        return StringUtils.newBuilder(" ")
                .append(context.getResources().getString(R.string.sp))
                .append(" ")
                .toString();
    }

    @Expose
    @SerializedName("isCycleColor")
    private boolean cycleColorEnabled = false;

    @Expose
    @SerializedName("isVerticalColor")
    private boolean verticalColorEnabled = false;

    @Expose
    @SerializedName("isHaveBubble")
    private boolean bubbleEnabled = false;

    @Expose
    @SerializedName("isLightFont")
    private boolean lightFont = false;

    /**
     * Transform used instead of matrix in fixed style; it is only translated, vertically by
     * restoreFromPreferences and shiftVertical, so fixed text cannot rotate or scale.
     */
    @Expose
    @SerializedName("mSnapMatrix")
    private Matrix snapMatrix = new Matrix();

    /**
     * Paint shared by the background colour, the drawable bitmaps and the bubble composite in
     * drawContent.
     */
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The padding set here is replaced by the style-dependent value in restoreFromPreferences,
     * refreshLayouts or resetStyle.
     */
    public TextItem() {
        super();
        bgPaint.setAntiAlias(true);
        boundPadding = DensityUtils.dpToPx(context, 10f);
        textOpacity = 255;
    }

    /**
     * Writes the base state plus colour, alignment, font, text and spacing; bound points and the
     * nine matrix values are stored as Arrays.toString strings such as "[1.0, 0.0, ...]".
     */
    @Override
    public void saveToBundle() {
        super.saveToBundle();
        bundle.putBoolean("SaveTextState", true);
        bundle.putInt("KEY_TEXT_COLOR", textColor);
        bundle.putString("KEY_TEXT_ALIGNMENT", alignment.toString());
        bundle.putString("KEY_TEXT_FONT", fontPath);
        bundle.putString("TextItemText", text);
        bundle.putString("mInputText", inputText);
        bundle.putString("TextItemPos", Arrays.toString(boundPoints));
        float[] valueOfMatrix = new float[9];
        matrix.getValues(valueOfMatrix);
        bundle.putString("TextItemMatrixValue", Arrays.toString(valueOfMatrix));
        bundle.putInt("mSpacingMultProgress", spacingMultProgress);
        bundle.putInt("letterSpacingProgress", letterSpacingProgress);

        bundle.putInt("mTextGradientId", textGradientId);
        bundle.putFloat("mTextGradientRotation", textGradientRotation);
        bundle.putInt("mBorderGradientId", borderGradientId);
        bundle.putFloat("mBorderGradientRotation", borderGradientRotation);
        bundle.putBoolean("isLightFont", lightFont);
        bundle.putBoolean("isLinearGradientFont", linearGradientFont);
    }

    /**
     * Style 1 is the only fixed layout; this check chooses between snapMatrix and matrix
     * throughout.
     */
    public boolean isFixedLayout() {
        return style == 1;
    }

    /**
     * Mirrors the new width into the serialized displayLayoutWidth so that bounds and width limits
     * follow the canvas.
     */
    @Override
    public void setWidth(int width) {
        super.setWidth(width);
        displayLayoutWidth = this.width;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
        displayLayoutHeight = this.height;
    }

    /**
     * Returns the shared bounds object, overwritten on each call, spanning the whole display area
     * rather than the text box.
     */
    @Override
    public RectF getBounds() {
        bounds.set(0, 0, displayLayoutWidth, displayLayoutHeight);
        return bounds;
    }

    /**
     * Builds an axis-aligned box around the mapped centre, with width from the top edge's x span
     * and height from the right edge's y span of mappedPoints.
     */
    @Override
    public RectF getBoundsRect() {
        float centerX = getCenterX();
        float centerY = getCenterY();
        float absDx = Math.abs(mappedPoints[2] - mappedPoints[0]);
        float absDy = Math.abs(mappedPoints[5] - mappedPoints[3]);
        return new RectF(centerX - absDx / 2.0f, centerY - absDy / 2.0f, centerX + absDx / 2.0f,
                centerY + absDy / 2.0f);
    }

    /**
     * Fills boundPoints as ten floats: four corners clockwise from top-left, then the centre, all
     * in the item's local space where the text layout starts at (0,0).
     */
    private void updateBounds(boolean isRelayout) {
        // Size before the update; it is zero on the first layout, and that skips the recentring
        // step below.
        float preWidth = boundPoints[2] - boundPoints[0];
        float preHeight = boundPoints[5] - boundPoints[1];

        float w = 0;
        // Fixed style spans the whole display width; otherwise it is the layout width plus border
        // and padding on both sides. Example: layout width 200, boundWidth 2 and boundPadding 10
        // give w = 224.
        if (style == 1)
            w = displayLayoutWidth;
        else
            w = textLayout.getWidth() + (boundWidth + boundPadding) * 2;

        // With layout height 60, the values above and boundPaddingBottom 0, h = 60 + 24 = 84, so
        // the box runs from y = -12 to 72 and the centre lands at (100, 30).
        float h = textLayout.getHeight() + (boundWidth + boundPadding) * 2 + boundPaddingBottom;

        // TopLeft
        boundPoints[0] = style == 1 ? 0 : -(boundWidth + boundPadding);
        // The top edge sits one border plus padding above the text origin, so the padding
        // surrounds the glyphs.
        boundPoints[1] = -(boundWidth + boundPadding);
        // TopRight
        boundPoints[2] = boundPoints[0] + w;
        boundPoints[3] = -(boundWidth + boundPadding);
        // BottomRight
        boundPoints[4] = boundPoints[0] + w;
        boundPoints[5] = boundPoints[1] + h;
        // BottomLeft
        boundPoints[6] = style == 1 ? 0 : -(boundWidth + boundPadding);
        boundPoints[7] = boundPoints[1] + h;
        // Center
        boundPoints[8] = boundPoints[0] + w / 2;
        boundPoints[9] = boundPoints[1] + h / 2;

        // Keeps the centre fixed on screen while the box grows or shrinks: with preWidth 224 and a
        // new w of 264, a preTranslate of -20 shifts the local origin left by half the growth.
        if (!isFixedLayout() && isRelayout && preWidth != 0 && preHeight != 0)
            matrix.preTranslate((preWidth - w) / 2, (preHeight - h) / 2);

        (isFixedLayout() ? snapMatrix : matrix).mapPoints(mappedPoints, boundPoints);
    }

    /**
     * Builds the shadow layout with the current textWidth, so initMainLayout or initStrokeLayout
     * must have set that width first.
     */
    private void initShadowLayout() {
        shadowPaint = new TextPaint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setTypeface(typeface);
        shadowPaint.setTextSize(DensityUtils.spToPx(context, textSize));
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setColor(Color.BLACK);
        shadowLayout = new StaticLayout(text, shadowPaint, textWidth, alignment,
                spacingMult, 0, true);
    }

    /**
     * Uses textPaint to measure the width, so initMainLayout has to run before this.
     */
    private void initStrokeLayout() {
        strokeTextPaint = new TextPaint();
        strokeTextPaint.setAntiAlias(true);
        strokeTextPaint.setTypeface(typeface);
        strokeTextPaint.setTextSize(DensityUtils.spToPx(context, textSize));

        // Stroke width is strokeWidthProgress / 20 in sp: the default 40 gives 2sp, which is 6px
        // at a scaled density of 3.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, strokeWidthProgress / 20f, context.getResources().getDisplayMetrics());
        strokeTextPaint.setStrokeWidth(strokeWidth);
        strokeTextPaint.setStrokeWidth(strokeWidth);
        strokeTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Same width rule as the main layout, so stroke glyphs wrap identically and line up under
        // the fill.
        textWidth = Math.min(Math.round(measureMaxLineWidth(textPaint, text)), style == 1 ? displayLayoutWidth : displayLayoutWidth - horizontalMargin);
        strokeLayout = new StaticLayout(text, strokeTextPaint, textWidth, alignment,
                spacingMult, 0, true);
    }

    /**
     * Creates textPaint and textLayout from the current colour, typeface, size and alignment;
     * every other layout and measurement depends on textPaint existing.
     */
    public void initMainLayout() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(DensityUtils.spToPx(context, textSize));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Example: text measuring 900px on a 1080px canvas in non-fixed style is capped at 1080 -
        // horizontalMargin, and StaticLayout wraps anything wider.
        textWidth = Math.min(Math.round(measureMaxLineWidth(textPaint, text)), style == 1 ? displayLayoutWidth : displayLayoutWidth - horizontalMargin);
        textLayout = new StaticLayout(text, textPaint, textWidth, alignment,
                spacingMult, 0, true);
    }

    /**
     * Draws a translucent black box over the whole bound area, in fixed style only.
     */
    private void drawFixedBackground(Canvas canvas, Paint paint) {
        if (style == 1 && paint != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(148, 0, 0, 0));
            RectF rect = new RectF(boundPoints[0], boundPoints[1], boundPoints[4],
                    boundPoints[5]);

            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Paints one frame in local coordinates: background, shadow copies, stroke, then the fill. The
     * save at the start is balanced by the restore at the end of each branch below.
     */
    private void drawContent(Canvas canvas) {
        canvas.save();
        textPaint.setAlpha(textOpacity);

        // Box size matching updateBounds, but without boundPaddingBottom; the bubble rectangle
        // below adds that part itself.
        float textLayoutWidth = textLayout.getWidth();
        float textLayoutHeight = textLayout.getHeight();
        float width = this.style == 1 ? displayLayoutWidth + boundWidth * 2
                : textLayoutWidth + (boundWidth + boundPadding) * 2;
        float height = textLayoutHeight + (boundWidth + boundPadding) * 2;

        // A coloured background is drawn only in non-fixed style and only while bgColor is not the
        // -20 marker; API 21 and later get rounded corners.
        if (this.style != 1 && this.bgColor != -20) {
            bgPaint.setColor(bgColor);
            bgPaint.setAlpha(bgOpacity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                canvas.drawRoundRect(-(boundWidth + boundPadding), -(boundWidth + boundPadding),
                        width - (boundWidth + boundPadding),
                        height - (boundWidth + boundPadding), drawableCornerRadius,
                        drawableCornerRadius, bgPaint);
            } else {
                canvas.drawRect(-(boundWidth + boundPadding), -(boundWidth + boundPadding),
                        width - (boundWidth + boundPadding),
                        height - (boundWidth + boundPadding), bgPaint);
            }
        }

        // A background drawable takes one of three paths: bubble with a colour bitmap, bubble
        // alone, or drawable stretched over the box.
        if (this.style != 1 && drawable != null) {
            bgPaint.setAlpha(bgOpacity);

            if (bubbleEnabled) {
                RectF tmp = new RectF(-(boundWidth + boundPadding),
                        -(boundWidth + boundPadding), width - (boundWidth + boundPadding),
                        height - (boundWidth + boundPadding) + boundPaddingBottom);

                // With a bubble bitmap, the drawable is drawn into its own layer, and SRC_ATOP
                // then paints the bubble bitmap only where the drawable left pixels, so the
                // drawable's shape is filled with the chosen colour or image.
                if (BitmapUtils.isValid(bubbleBitmap)) {
                    int layer = canvas.saveLayer(tmp, textPaint, Canvas.ALL_SAVE_FLAG);
                    Rect src = new Rect(0, 0, bubbleBitmap.getWidth(), bubbleBitmap.getHeight());
                    // Rasterises the drawable at the box size times scale so it stays sharp when
                    // the item is zoomed, then scales it back into tmp.
                    Bitmap bitmap = BitmapUtils
                            .drawableToBitmap(drawable, (int) (width * scale), (int) (height * scale));
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            tmp, bgPaint);
                    // The Xfermode is cleared right after use because bgPaint is shared with later
                    // background draws.
                    bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                    canvas.drawBitmap(bubbleBitmap, src, tmp, bgPaint);
                    bgPaint.setXfermode(null);
                    canvas.restoreToCount(layer);

                    // The temporary raster is recycled after each frame, since it is recreated on
                    // every draw.
                    if (BitmapUtils.isValid(bitmap)) {
                        bitmap.recycle();
                    }
                } else {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable, (int) (width * scale),
                            (int) (height * scale));
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                            tmp, bgPaint);

                    if (BitmapUtils.isValid(bitmap)) {
                        bitmap.recycle();
                    }
                }
            } else {
                // Without a bubble, the drawable is stretched over the same padded box that the
                // colour background uses.
                int count = (int) (-(boundWidth + boundPadding));
                drawable.setBounds(count, count,
                        (int) (width - (boundWidth + boundPadding)),
                        (int) (height - (boundWidth + boundPadding)));
                drawable.setAlpha(bgOpacity);
                drawable.draw(canvas);
            }
        }

        // In fixed style the layout is narrower than the display, so it is shifted right to centre
        // it across displayLayoutWidth.
        if (this.style == 1) {
            canvas.translate((displayLayoutWidth - textLayout.getWidth()) / 2f, 0);
        }

        if (this.shadowEnabled) {
            // Blur radius is degreeProgress / 20: a value of 40 gives a 2px blur on every shadow
            // copy.
            if (this.degreeProgress > 0) {
                shadowPaint.setMaskFilter(
                        new BlurMaskFilter(this.degreeProgress / 20.0f, BlurMaskFilter.Blur.NORMAL));
            } else {
                shadowPaint.setMaskFilter(null);
            }

            // Draws one copy of shadowLayout per shadow colour, in array order, so later copies
            // paint over earlier ones.
            for (int i = 0, length = shadowColors.length; i < length; i++) {
                shadowPaint.setColor(shadowColors[Math.min(i, this.shadowColors.length)]);
                shadowPaint.setAlpha(this.textOpacity);
                // The offset is scaled by shadowProgress: a translate of 5 at 50% progress moves
                // the copy 2.5 units.
                float dx = this.shadowTranslateX[i] * this.shadowProgress / 100;
                float dy = this.shadowTranslateY[i] * this.shadowProgress / 100;
                canvas.save();
                canvas.translate(dx, dy);
                shadowLayout.draw(canvas);
                canvas.restore();
            }
        }

        // The stroke layout is created on demand because it may not exist yet when a stroke is
        // first enabled.
        if (hasStroke()) {
            if (strokeLayout == null) {
                initStrokeLayout();
            }
            strokeTextPaint.setColor(bgTextColor);
            strokeTextPaint.setAlpha(this.textOpacity);
            strokeLayout.draw(canvas);
        }

        // textLayout is rebuilt on every draw so the cycle-colour spans can be switched on or off
        // without a separate relayout.
        if (this.cycleColorEnabled) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Character i takes cycleColors[i % 8], so the tenth character (index 9) reuses the
            // second colour.
            for (int i = 0; i < text.length(); i++) {
                ForegroundColorSpan span = new ForegroundColorSpan(
                        cycleColors[i % cycleColors.length]);
                ssb.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textLayout = new StaticLayout(ssb, textPaint, textWidth, alignment, spacingMult, 0,
                    true);
        } else {
            textLayout = new StaticLayout(text, textPaint, textWidth, alignment, spacingMult, 0,
                    true);
        }

        // Draws the text once per band through nested clips; clipRect intersects with earlier
        // clips, and the rectangles shrink from the full height upwards.
        if (this.verticalColorEnabled) {
            int layoutHeight = textLayout.getHeight();
            Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
            // ascent minus top is zero or positive, so the last, topmost band is stretched upward
            // to cover glyph parts above the ascent.
            int ascent = fontMetricsInt.ascent;
            int top = fontMetricsInt.top;
            float cx = -(boundWidth + boundPadding) - 4;
            // With three colours and a layout height of 90, the clip bottoms are 90, 60 and 30
            // (plus ascent - top), giving colour 0 at the bottom, colour 1 in the middle and
            // colour 2 on top.
            for (int i = 0; i < verticalColors.length; i++) {
                if (i == verticalColors.length - 1) {
                    verticalRects[i] = new RectF(cx, 0,
                            width - (boundWidth + boundPadding), (verticalColors.length - i)
                            * layoutHeight / verticalColors.length + ascent - top);
                } else {
                    verticalRects[i] = new RectF(cx, 0,
                            width - (boundWidth + boundPadding), (verticalColors.length - i)
                            * layoutHeight / verticalColors.length);
                }
            }

            for (int i = 0; i < verticalColors.length; i++) {
                // Each clip stays active for later passes because there is no save/restore between
                // bands; each pass repaints only the part above it.
                canvas.clipRect(verticalRects[i]);
                textPaint.setColor(verticalColors[i]);
                textLayout.draw(canvas);
            }
            // Balances the save at the start of drawContent and also discards the band clips.
            canvas.restore();
        } else {
            // The texture needs both a valid bitmap and a non-empty path; without either, the
            // plain fill is drawn.
            if (BitmapUtils.isValid(fontTextureBitmap) && !TextUtils.isEmpty(fontTexturePath)) {
                Rect src = new Rect(0, 0, fontTextureBitmap.getWidth(),
                        fontTextureBitmap.getHeight());
                RectF function = new RectF(-(boundWidth + boundPadding),
                        -(boundWidth + boundPadding), width - (boundWidth + boundPadding),
                        height - (boundWidth + boundPadding));

                // The text is drawn into its own layer, and SRC_ATOP then paints the texture only
                // over text pixels, so the glyphs take the image fill.
                int layerBitmap = canvas.saveLayer(function, textPaint, Canvas.ALL_SAVE_FLAG);
                textLayout.draw(canvas);

                textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                canvas.drawBitmap(fontTextureBitmap, src, function, textPaint);
                textPaint.setXfermode(null);
                // Restores the layer first and then the save from the start of drawContent, in
                // that order.
                canvas.restoreToCount(layerBitmap);
                canvas.restore();
            } else {
                textLayout.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * A stroke is drawn only with a non-zero width, a colour other than -20 or a border shader,
     * and the item visible and enabled.
     */
    public boolean hasStroke() {
        return strokeWidth != 0 && (bgTextColor != -20 || strokeTextPaint.getShader() != null)
                && this.visible && this.enabled;
    }

    /**
     * Unlike the draw loop, which also draws unblurred shadows, this reports a shadow only when
     * the blur amount is above zero.
     */
    public boolean hasShadow() {
        return shadowEnabled && degreeProgress > 0 && this.visible && this.enabled;
    }

    /**
     * Derives a size from the screen width in dp times 20/320 with integer division: a 1080px
     * screen at density 3 is 360dp, and 360 * 20 / 320 gives 22.
     */
    private int getDefaultTextSize() {
        float density = this.context.getResources().getDisplayMetrics().density;
        return (int) (DensityUtils.getScreenWidth(this.context) / density + 0.5f) * 20 / 320;
    }

    /**
     * Sets up a new item from stored preferences: colour, alignment and font, then layouts, a
     * centred position and style padding. It always returns false.
     */
    public boolean restoreFromPreferences() {
        SharedPreferences pc = Preferences.getPreferences(this.context);
        this.textColor = pc.getInt("KEY_TEXT_COLOR", Color.WHITE);
        // Stored text sizes are not read; the size always comes from the screen width.
        this.textSize = (int) (getDefaultTextSize());

        // The stored alignment string is parsed with valueOf, so it must be one of the
        // Layout.Alignment constant names that saveToBundle writes.
        String alignmentPc = pc.getString("KEY_TEXT_ALIGNMENT",
                Layout.Alignment.ALIGN_CENTER.toString());
        this.alignment = Layout.Alignment.valueOf(alignmentPc);

        this.fontName = pc.getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
        // Depending on CloudStoreManager and the results of c.e and c.h, the font name can fall
        // back to the default name before the typeface is looked up.
        String fontFileName = c.j(this.fontName);
        if (CloudStoreManager.getInstance().findItem(fontFileName) != null && c.e(context, fontFileName)) {
            if (!c.h(context)) {
                this.fontName = "Roboto-Medium.ttf";
            }
        }

        this.typeface = TypefaceCache.getTypeface(this.context, this.fontName);

        // Order matters: the main layout creates textPaint, the stroke layout measures with it,
        // and the shadow layout reuses the textWidth they set.
        initMainLayout();
        initStrokeLayout();
        initShadowLayout();

        matrix.reset();
        snapMatrix.reset();
        // Fixed style is centred only vertically because it already spans the full width; for
        // example, a 1080x1920 display and a 400x100 layout give the free matrix a translation of
        // (340, 910).
        snapMatrix.postTranslate(0, (displayLayoutHeight - textLayout.getHeight()) / 2f);
        matrix.postTranslate((displayLayoutWidth - textLayout.getWidth()) / 2f,
                (displayLayoutHeight - textLayout.getHeight()) / 2f);

        // The padding is chosen after the layouts and matrices exist; updateBounds then uses it,
        // and since the previous bound size is zero no recentring happens.
        if (style == 1) {
            this.textSize = getDefaultTextSize();
            this.boundPadding = 0;
        } else if (style == 2) {
            this.boundPadding = DensityUtils.dpToPx(context, 5);
        }
        updateBounds(true);
        return false;
    }

    public int getBgOpacityProgress() {
        return bgOpacityProgress;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getStrokeWidthProgress() {
        return strokeWidthProgress;
    }

    public Object getTag() {
        return tag;
    }

    public int getBgTextColor() {
        return bgTextColor;
    }

    public int getBorderGradientId() {
        return borderGradientId;
    }

    public float getBorderGradientRotation() {
        return borderGradientRotation;
    }

    public int getDegreeProgress() {
        return degreeProgress;
    }

    public int getDrawableCornerRadius() {
        return drawableCornerRadius;
    }

    public String getFontName() {
        return fontName;
    }

    public String getFontFileName() {
        return fontName;
    }

    public int getGradientPosition() {
        return gradientPosition;
    }

    public float getLabelGradientRotation() {
        return labelGradientRotation;
    }

    public int getLetterSpacingProgress() {
        return letterSpacingProgress;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public int getSpacingMultProgress() {
        return spacingMultProgress;
    }

    public int getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public int getTextCaseType() {
        return textCaseType;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextGradientId() {
        return textGradientId;
    }

    public float getTextGradientRotation() {
        return textGradientRotation;
    }

    public int getTextOpacityProgress() {
        return textOpacityProgress;
    }

    public boolean isArtFont() {
        return artFont;
    }

    public void setLabelGradientRotation(float labelGradientRotation) {
        this.labelGradientRotation = labelGradientRotation;
    }

    public boolean isCustomBgColor() {
        return customBgColor;
    }

    /**
     * Example: 50 gives (int) 127.5 = 127; a value such as 120 gives 306, which is stored as
     * progress but leaves bgOpacity unchanged.
     */
    public void setBgOpacityProgress(int opacityProgress) {
        this.bgOpacityProgress = opacityProgress;
        int value = (int) (opacityProgress / 100.0f * 255.0f);
        if (value >= 0 && value <= 255) {
            this.bgOpacity = value;
        }
    }

    public boolean isCustomBorderColor() {
        return customBorderColor;
    }

    public void setArtFont(boolean artFont) {
        this.artFont = artFont;
    }

    /**
     * Accepts progress 0–100, mapped to 0–5sp; for other values the progress is stored but the
     * width and layouts stay unchanged.
     */
    public void setStrokeWidthProgress(int strokeProgress) {
        this.strokeWidthProgress = strokeProgress;

        float value = strokeProgress / 20f;
        if (value < 0.0f || value > 5.0f) {
            return;
        }

        // Needs strokeTextPaint to exist, and relays out without remeasuring because a stroke does
        // not change the text advance.
        this.strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                this.context.getResources().getDisplayMetrics());
        strokeTextPaint.setStrokeWidth(strokeWidth);
        updateLayouts(false);
    }

    public boolean isCustomTextColor() {
        return customTextColor;
    }

    /**
     * Picking a plain colour drops any border gradient shader and clears its id and rotation so it
     * is not restored later.
     */
    public void setBgTextColor(int bgTextColor) {
        strokeTextPaint.setShader(null);
        borderGradientId = 0;
        borderGradientRotation = 0;
        if (this.bgTextColor != bgTextColor) {
            this.bgTextColor = bgTextColor;
            strokeTextPaint.setColor(bgTextColor);
        }
    }

    /**
     * Rebuilds all layouts after a padding, text or style change; bubble padding is 15dp, fixed
     * style 0 and other styles 5dp.
     */
    public void refreshLayouts() {
        if (this.bubbleEnabled) {
            this.boundPadding = DensityUtils.dpToPx(context, 15);
        } else {
            this.boundPadding = isFixedLayout() ? 0 : DensityUtils.dpToPx(context, 5);
        }

        // Remeasures the width every time, unlike updateLayouts(false), so new text gets a fitting
        // box.
        textWidth = Math.min(Math.round(measureMaxLineWidth(textPaint, text)), style == 1 ? displayLayoutWidth : displayLayoutWidth - horizontalMargin);
        textLayout = new StaticLayout(text, textPaint, textWidth, alignment,
                spacingMult, 0, true);
        // Stroke and shadow layouts use the same width, alignment and spacing as the fill so the
        // three passes line up exactly.
        strokeLayout = new StaticLayout(text, strokeTextPaint, textWidth, this.alignment,
                this.spacingMult, 0, true);
        shadowLayout = new StaticLayout(text, shadowPaint, textWidth, this.alignment,
                this.spacingMult, 0, true);

        // Passes false, so the box grows from its top-left corner instead of being recentred on
        // screen.
        updateBounds(false);
    }

    public void setCustomBorderColor(boolean customBorderColor) {
        this.customBorderColor = customBorderColor;
    }

    public void setCustomTextColor(boolean customTextColor) {
        this.customTextColor = customTextColor;
    }

    /**
     * Rebuilds the three layouts at textWidth and recentres the box; only isLetter = true
     * remeasures the width, for changes that alter glyph advances such as typeface or letter
     * spacing.
     */
    public void updateLayouts(boolean isLetter) {
        if (isLetter) {
            textWidth = Math.min(Math.round(measureMaxLineWidth(textPaint, text)), style == 1 ? displayLayoutWidth : displayLayoutWidth - horizontalMargin);
        }

        // The width is still recomputed for null text (measureMaxLineWidth returns the minimum
        // width), but layouts and bounds are left unchanged.
        if (text == null)
            return;

        textLayout = new StaticLayout(text, textPaint, textWidth, this.alignment,
                this.spacingMult, 0, true);
        strokeLayout = new StaticLayout(text, strokeTextPaint, textWidth, this.alignment,
                this.spacingMult, 0, true);
        shadowLayout = new StaticLayout(text, shadowPaint, textWidth, this.alignment,
                this.spacingMult, 0, true);

        // Passes true so the item stays centred where it was while its box changes size.
        updateBounds(true);
    }

    /**
     * Converts progress to ems as progress / 1000 * 5: 100 gives 0.5em.
     */
    public void setLetterSpacingProgress(int letterSpacingProgress) {
        this.letterSpacingProgress = letterSpacingProgress;

        letterSpacing = letterSpacingProgress / 1000f * 5;
        // Letter spacing is a paint property from API 21, so on earlier versions only the stored
        // values change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textPaint.setLetterSpacing(letterSpacing);
            strokeTextPaint.setLetterSpacing(letterSpacing);
            shadowPaint.setLetterSpacing(letterSpacing);
        }
        // Remeasures because extra spacing widens every line.
        updateLayouts(true);
    }

    /**
     * Maps progress to a line-spacing multiplier progress / 1000 * 5 + 1, so 0 is single spacing
     * and 200 gives 2.0.
     */
    public void setSpacingMultProgress(int spacingMultProgress) {
        this.spacingMultProgress = spacingMultProgress;

        float value = spacingMultProgress / 1000f * 5 + 1f;
        if (value < 0f || value > 255f) {
            return;
        }
        this.spacingMult = value;
        updateLayouts(false);
    }

    /**
     * Stores the style without relaying out; switching to fixed style also zeroes letter spacing,
     * which does relayout.
     */
    public void setStyle(int style) {
        this.style = style;
        if (this.style == 1) {
            setLetterSpacingProgress(0);
        }
    }

    /**
     * Same conversion as setBgOpacityProgress: 100 maps to 255 and 50 to 127.
     */
    public void setTextOpacityProgress(int textOpacityProgress) {
        this.textOpacityProgress = textOpacityProgress;

        int value = (int) (textOpacityProgress / 100.0f * 255.0f);
        if (value >= 0 && value <= 255) {
            this.textOpacity = value;
        }
    }

    /**
     * Re-derives the text from its current value, except type 1, which restores inputText; for
     * example "hello World" with type 3 becomes "Hello world".
     */
    public void setTextCaseType(int textCaseType) {
        this.textCaseType = textCaseType;
        // Empty or null text only records the new case type.
        if (TextUtils.isEmpty(text))
            return;

        switch (this.textCaseType) {
            case 1:
                text = inputText;
                break;
            case 2:
                text = text.toUpperCase();
                break;
            case 3:
                if (text.length() == 1) {
                    text = text.toUpperCase();
                } else if (text.length() > 1) {
                    text = text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
                }
                break;
            case 4:
                text = text.toLowerCase();
                break;
            default:
                break;
        }
        updateLayouts(false);
    }

    /**
     * Switches the fill to a plain colour and turns off every alternative fill: gradient shader,
     * texture bitmap, cycle colours, vertical bands and the linear gradient.
     */
    public void resetTextColor(int textColor) {
        textPaint.setShader(null);
        textGradientId = 0;
        textGradientRotation = 0;
        if (this.textColor != textColor) {
            this.textColor = textColor;
            textPaint.setColor(textColor);
        }

        // The texture is recycled and nulled so drawContent's validity check falls back to the
        // plain fill.
        if (fontTextureBitmap != null) {
            fontTextureBitmap.recycle();
            fontTextureBitmap = null;
        }

        cycleColorEnabled = false;
        verticalColorEnabled = false;
        linearGradientFont = false;
    }

    /**
     * Returns every style setting to its default, mostly through the setters so paints and layouts
     * follow. Needs all three paints to exist.
     */
    public void resetStyle() {
        // Only the field changes here; the paints keep their current text size until they are
        // rebuilt.
        this.textSize = getDefaultTextSize();
        this.boundPadding = isFixedLayout() ? 0 : DensityUtils.dpToPx(context, 5);
        alignment = Layout.Alignment.ALIGN_NORMAL;
        textCaseType = 1;
        resetTextColor(Color.WHITE);
        setTextOpacityProgress(100);
        setBgOpacityProgress(100);
        // Runs before setBgTextColor, so the stroke is already zero width, and hasStroke is false,
        // when its colour becomes black.
        setStrokeWidthProgress(0);
        setShadowProgress(0);
        setDegreeProgress(0);
        setLetterSpacingProgress(0);
        setSpacingMultProgress(0);
        bgColor = -20;
        drawable = null;
        setBgTextColor(Color.BLACK);

        // Restores a single black shadow so the three parallel shadow arrays have matching lengths
        // again.
        shadowColors = new int[]{Color.BLACK};
        shadowTranslateX = new float[]{5};
        shadowTranslateY = new float[]{5};

        // Clears shadow layers and shaders left by presets such as the glow from applyPaintStyle.
        textPaint.clearShadowLayer();
        textPaint.setShader(null);
        strokeTextPaint.clearShadowLayer();
        strokeTextPaint.setShader(null);
        shadowPaint.clearShadowLayer();
        shadowPaint.setShader(null);
        cycleColorEnabled = false;
        verticalColorEnabled = false;
        verticalColors = null;
        verticalRects = null;
        if (fontTextureBitmap != null) {
            fontTextureBitmap.recycle();
            fontTextureBitmap = null;
        }
        if (bubbleBitmap != null) {
            bubbleBitmap.recycle();
            bubbleBitmap = null;
        }
        bubbleEnabled = false;
        lightFont = false;
        linearGradientFont = false;
        boundPaddingBottom = 0;
        gradientPosition = -1;
        textGradientId = 0;
        borderGradientId = 0;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    /**
     * Setting the same alignment is a no-op; otherwise the text rewraps inside the existing width.
     */
    public void setAlignment(Layout.Alignment alignment) {
        if (this.alignment == alignment) {
            return;
        }
        this.alignment = alignment;
        updateLayouts(false);
    }

    /**
     * Applies the typeface to all three paints so fill, stroke and shadow glyphs match.
     */
    public void setTypeface(Typeface typeface) {
        if (this.typeface != typeface) {
            this.typeface = typeface;
            textPaint.setTypeface(typeface);
            strokeTextPaint.setTypeface(typeface);
            shadowPaint.setTypeface(typeface);
            // Fixed style always remeasures; non-fixed style remeasures unless keepWidth is set.
            updateLayouts(isFixedLayout() || !keepWidth);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Records the font name and marks it as an art font when it matches an AppConfig.fontNames
     * entry, ignoring case. Only art fonts reset the style and apply preset colours, shadows or
     * textures; the typeface itself is not changed here.
     */
    public void applyStylePreset(String name) {
        boolean isArt = false;
        this.fontName = name;

        // Matching is case-insensitive, and the loop stops at the first hit.
        for (String artFontName : AppConfig.fontNames) {
            if (artFontName.equalsIgnoreCase(name)) {
                isArt = true;
                break;
            }
        }

        this.artFont = isArt ? true : false;

        // resetStyle runs first so no colour, shadow or texture from an earlier preset carries
        // over into this one.
        if (isArt && !TextUtils.isEmpty(name)) {
            resetStyle();
            // This preset and the next only load a texture, scaled to the display size, when a
            // texture path has already been set.
            if ("Permanentmaker".equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(fontTexturePath)) {
                    Uri uri = FileUtils.toUri(this.fontTexturePath);
                    this.fontTextureBitmap = BitmapUtils
                            .decodeUriScaled(this.context, this.displayLayoutWidth, this.displayLayoutHeight, uri);
                }
            } else if ("Debby".equalsIgnoreCase(name)) {
                if (!TextUtils.isEmpty(fontTexturePath)) {
                    Uri uri = FileUtils.toUri(this.fontTexturePath);
                    this.fontTextureBitmap = BitmapUtils
                            .decodeUriScaled(this.context, this.displayLayoutWidth, this.displayLayoutHeight, uri);
                }
            } else if ("VT123".equalsIgnoreCase(name)) {
                // Two shadow copies at full progress, one shifted left and one shifted up by
                // shadowOffset, each in its own colour.
                shadowProgress = 100;
                textColor = Color.WHITE;
                shadowColors = new int[]{Color.parseColor("#28DDFF"), Color.parseColor("#F84330")};
                shadowTranslateX = new float[]{-shadowOffset, 0};
                shadowTranslateY = new float[]{0, -shadowOffset};
            } else if ("Lobster".equalsIgnoreCase(name)) {
                // Light fill with a coloured glow from applyPaintStyle, flagged with lightFont.
                lightFont = true;
                applyPaintStyle(Color.parseColor("#F3F3F3"), null,
                        true);
            } else if ("TOONISH".equalsIgnoreCase(name)) {
                // Turns on per-character colours, which drawContent applies on every draw.
                cycleColorEnabled = true;
            } else if ("Calypsoka".equalsIgnoreCase(name)) {
                // The gradient runs vertically over the current text height, so it needs
                // textLayout to exist and does not follow later size changes.
                linearGradientFont = true;
                Shader shader = new LinearGradient(textWidth / 2, 0,
                        textWidth / 2, getTextHeight(), Color.parseColor("#12FBFF"), Color.parseColor("#FF0585"),
                        Shader.TileMode.CLAMP);
                textPaint.setShader(shader);
            } else if ("Homework Normal".equalsIgnoreCase(name)) {
                // Switches to a bubble background: extra padding, a bottom margin and a fixed
                // drawable that setBackgroundColor and setDrawable later recolour.
                style = 2;
                boundPadding = DensityUtils.dpToPx(context, 15);
                boundPaddingBottom = DensityUtils.dpToPx(context, 4);
                bubbleEnabled = true;
                resetTextColor(Color.BLACK);
                drawable = ContextCompat.getDrawable(context, R.drawable.kg);
                updateLayouts(true);
            } else if ("Insanibu".equalsIgnoreCase(name)) {
                // Seven shadow copies offset 21 down to 3 units below the text; they are drawn in
                // that order, so closer copies cover farther ones.
                shadowProgress = 100;
                resetTextColor(Color.BLACK);
                shadowColors = new int[]{Color.parseColor("#0060AF"), Color.parseColor("#382898"),
                        Color.parseColor("#B515A0"), Color.parseColor("#F70040"), Color.parseColor("#FF4500"),
                        Color.parseColor("#FFA10A"), Color.parseColor("#FFEB00")};
                shadowTranslateX = new float[]{0, 0, 0, 0, 0, 0, 0};
                shadowTranslateY = new float[]{21, 18, 15, 12, 9, 6, 3};
            } else if ("Bebas".equalsIgnoreCase(name)) {
                // Three colour bands; verticalRects gets the same length because drawContent fills
                // it by index.
                textColor = Color.parseColor("#FFDB24");
                verticalColorEnabled = true;
                verticalColors = new int[]{Color.parseColor("#FFDB24"),
                        Color.parseColor("#EB519E"), Color.parseColor("#BA49D2")};
                verticalRects = new RectF[verticalColors.length];
            } else if ("Chunk Five".equalsIgnoreCase(name)) {
                // Stroke progress 20 gives a 1sp outline, and a single shadow copy 5 units down
                // uses the same colour as the outline.
                shadowProgress = 100;
                resetTextColor(Color.parseColor("#FFF462"));
                setBgTextColor(Color.parseColor("#100CA6"));
                setStrokeWidthProgress(20);
                shadowColors = new int[]{Color.parseColor("#100CA6")};
                shadowTranslateX = new float[]{0};
                shadowTranslateY = new float[]{5};
            } else if ("College".equalsIgnoreCase(name)) {
                // Plain coloured fill with no texture and no glow.
                applyPaintStyle(Color.parseColor("#FF8340"), null, false);
            }
        }
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    /**
     * In bubble mode the colour fills a display-sized bitmap that drawContent composites into the
     * bubble drawable's shape; otherwise it becomes the plain background and any drawable is
     * removed.
     */
    public void setBackgroundColor(int bgColor) {
        if (this.bubbleEnabled) {
            this.drawable = ContextCompat.getDrawable(this.context, R.drawable.kg);
            this.bubbleBitmap = BitmapUtils.createBitmap(this.displayLayoutWidth, this.displayLayoutHeight, Bitmap.Config.ARGB_8888);
            new Canvas(bubbleBitmap).drawColor(bgColor);
        } else {
            this.bgColor = bgColor;
            this.drawable = null;
        }
        // Clears the preset index so fromParcelable does not put a gradient drawable back over
        // this colour.
        this.gradientPosition = -1;
    }

    /**
     * In bubble mode the given drawable is rendered into bubbleBitmap and the bubble shape stays
     * the drawable; otherwise it replaces the background drawable directly.
     */
    public void setDrawable(Drawable drawable) {
        if (this.bubbleEnabled) {
            this.drawable = ContextCompat.getDrawable(this.context, R.drawable.kg);
            this.bubbleBitmap = BitmapUtils.drawableToBitmap(drawable, this.displayLayoutWidth, this.displayLayoutHeight);
        } else {
            this.drawable = drawable;
        }
        // Clears the colour background to the -20 marker so only the drawable is drawn.
        this.bgColor = -20;
    }

    public void setCustomBgColor(boolean customBgColor) {
        this.customBgColor = customBgColor;
    }

    public void setDegreeProgress(int degreeProgress) {
        this.degreeProgress = degreeProgress;
    }

    public void setGradientPosition(int gradientPosition) {
        this.gradientPosition = gradientPosition;
    }

    /**
     * Plain-colour fill with an optional mirrored texture shader and an optional glow (radius 5,
     * no offset). It does nothing until initMainLayout has created textPaint.
     */
    private void applyPaintStyle(int textColor, Bitmap texture, boolean hasShadow) {
        if (textPaint == null)
            return;
        resetTextColor(textColor);

        if (texture != null) {
            Shader shader = new BitmapShader(texture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            textPaint.setShader(shader);
        }

        if (hasShadow) {
            textPaint.setShadowLayer(5f, 0f, 0f, Color.parseColor("#FF1CD1"));
        }
    }

    /**
     * Id 0 leaves the stroke shader and the stored id untouched; otherwise the id is stored and
     * the texture is decoded at the current text width and height.
     */
    public void setBorderGradient(int gradientId, float rotation) {
        if (gradientId == 0)
            return;

        this.borderGradientId = gradientId;
        this.borderGradientRotation = rotation;

        Bitmap originTexture = BitmapUtils
                .decodeUriScaled(this.context, this.textWidth, (int) getTextHeight(), c.a(this.context, gradientId));
        // A null decode keeps the id and rotation but leaves the previous shader in place.
        if (originTexture != null) {
            Shader shader;
            // Rotation 0 uses the texture as is; other angles bake the rotation into a new bitmap,
            // and MIRROR tiling fills the text area beyond its edges.
            if (rotation == 0) {
                shader = new BitmapShader(originTexture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            } else {
                int width = originTexture.getWidth();
                int height = originTexture.getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // For angles that are not multiples of 90, createBitmap returns a larger bitmap
                // that holds the whole rotated image.
                Bitmap rotatedBitmap = Bitmap.createBitmap(originTexture, 0, 0, width, height, matrix, false);
                originTexture.recycle();
                shader = new BitmapShader(rotatedBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            }
            strokeTextPaint.setShader(shader);
        }
    }

    /**
     * Same texture path as setBorderGradient but for the fill; it also drops the font texture and
     * the linear-gradient flag so this shader is what drawContent shows.
     */
    public void setTextGradient(int gradientId, float rotation) {
        if (gradientId == 0)
            return;

        this.textGradientId = gradientId;
        this.textGradientRotation = rotation;

        Bitmap originTexture = BitmapUtils
                .decodeUriScaled(this.context, this.textWidth, (int) getTextHeight(), c.a(this.context, gradientId));
        if (originTexture != null) {
            Shader shader;
            if (rotation == 0) {
                shader = new BitmapShader(originTexture, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            } else {
                int width = originTexture.getWidth();
                int height = originTexture.getHeight();
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(originTexture, 0, 0, width, height, matrix, false);
                originTexture.recycle();
                shader = new BitmapShader(rotatedBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
            }
            textPaint.setShader(shader);
        }

        // Done even when id or decode checks already returned nothing new; this part is reached
        // only for a non-zero id.
        if (fontTextureBitmap != null) {
            fontTextureBitmap.recycle();
            fontTextureBitmap = null;
        }
        linearGradientFont = false;
    }

    /**
     * Needs textLayout to exist, so gradient setters only work after initMainLayout.
     */
    private float getTextHeight() {
        return textLayout.getHeight();
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setFontTexturePath(String fontTexturePath) {
        this.fontTexturePath = fontTexturePath;
    }

    /**
     * Width of the widest line in pixels; for null text it returns minTextWidth plus border and
     * padding on both sides.
     */
    private float measureMaxLineWidth(TextPaint textPaint, String text) {
        float maxLineWidth = 0;
        if (text == null)
            return minTextWidth + (boundWidth + boundPadding) * 2;
        // Splits on the platform line separator, "\n" on Android, so each line is measured on its
        // own.
        String[] arr = text.split(System.getProperty("line.separator", "\n"));
        for (String str : arr) {
            if (str != null) {
                float width = textPaint.measureText(str);
                if (width > maxLineWidth) {
                    maxLineWidth = width;
                }
            }
        }
        return maxLineWidth;
    }

    /**
     * Stores the raw input and applies the case type, but does not rebuild layouts; the new text
     * shows only after refreshLayouts or updateLayouts.
     */
    public void setText(String text) {
        this.text = text;
        this.inputText = this.text;
        // Empty or null text is stored without a case transform.
        if (TextUtils.isEmpty(this.text))
            return;

        switch (this.textCaseType) {
            case 1:
                this.text = this.inputText;
                break;

            case 2:
                this.text = this.text.toUpperCase();
                break;
            // Unlike setTextCaseType, the rest of the string keeps its casing here: "hELLO"
            // becomes "HELLO".
            case 3:
                if (this.text.length() == 1) {
                    this.text = this.text.toUpperCase();
                } else if (this.text.length() > 1) {
                    this.text = this.text.substring(0, 1).toUpperCase() + this.text.substring(1);
                }
                break;

            case 4:
                this.text = this.text.toLowerCase();
                break;
            default:
                break;
        }
    }

    /**
     * Moves fixed-style text up or down in local units and refreshes mappedPoints so hit tests
     * follow right away.
     */
    public void shiftVertical(float dy) {
        snapMatrix.preTranslate(0, dy);
        snapMatrix.mapPoints(mappedPoints, boundPoints);
    }

    /**
     * Paints the item through its active matrix; when selected, it adds a rounded outline around
     * boundPoints after the content.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(isFixedLayout() ? snapMatrix : matrix);

        canvas.setDrawFilter(drawFilter);
        // Divides stroke widths by the item's scale so the outline keeps the same screen
        // thickness: boundWidth 4 at scale 2 becomes 2 local units. Fixed style is not scaled.
        final double RATIO = isFixedLayout() ? 1 : scale;
        if (this.selected && this.isSelected()) {
            borderPaint.setStrokeWidth((float) (boundWidth / RATIO));
            drawFixedBackground(canvas, borderPaint);
            drawContent(canvas);

            // Colour and style are set after the background because drawFixedBackground switches
            // borderPaint to a fill.
            borderPaint.setColor(0xFF38F6FF);
            borderPaint.setStyle(Paint.Style.STROKE);
            RectF r = new RectF(boundPoints[0], boundPoints[1], boundPoints[4], boundPoints[5]);
            canvas.drawRoundRect(r, (float) (boundRoundCornerWidth / RATIO),
                    (float) (boundRoundCornerWidth / RATIO), borderPaint);
        } else {
            drawFixedBackground(canvas, borderPaint);
            drawContent(canvas);
        }

        canvas.restore();
    }

    /**
     * Hit test against the mapped quadrilateral: the point must lie on the inner side of all four
     * edges, which handles rotation.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        float[] points = boundPoints.clone();
        (isFixedLayout() ? snapMatrix : matrix).mapPoints(points, boundPoints);

        // When the mapped points are degenerate, every point counts as a hit.
        if (isDegenerate(points)) {
            return true;
        }

        // Caches the fresh mapping so getBoundsRect and other readers see the current position.
        mappedPoints = points;

        PointF p1 = new PointF(mappedPoints[0], mappedPoints[1]);
        PointF p2 = new PointF(mappedPoints[2], mappedPoints[3]);
        PointF p3 = new PointF(mappedPoints[4], mappedPoints[5]);
        PointF p4 = new PointF(mappedPoints[6], mappedPoints[7]);
        PointF px = new PointF(x, y);

        boolean b1 = isOnSameSide(p1, p2, px);
        boolean b2 = isOnSameSide(p2, p3, px);
        boolean b3 = isOnSameSide(p3, p4, px);
        boolean b4 = isOnSameSide(p4, p1, px);

        return b1 && b2 && b3 && b4;
    }

    /**
     * Renders the item into an output bitmap of a different size than the view, scaling the active
     * matrix by the bitmap-to-view width ratio.
     */
    @Override
    public void drawInto(Bitmap bitmap) {
        Trace.beginSection("TextItem/Save");

        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix(isFixedLayout() ? snapMatrix : this.matrix);
        // Example: item width 1080 and bitmap width 2160 give a ratio of 2, so the text lands at
        // the same relative spot at double size.
        float cavasRatio = bitmap.getWidth() / (float) width;
        matrix.postScale(cavasRatio, cavasRatio, 0, 0);
        canvas.save();
        canvas.setMatrix(matrix);

        canvas.setDrawFilter(drawFilter);
        drawFixedBackground(canvas, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        drawContent(canvas);
        canvas.restore();
    }

    public TextItemParcelable toParcelable() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(new TypeToken<Matrix>() {
        }.getType(), new MatrixSerializer());
        gsonBuilder.registerTypeAdapter(new TypeToken<RectF>() {
        }.getType(), new RectFSerializer());
        String textString = gsonBuilder.create().toJson(this);
        return new TextItemParcelable(textString);
    }

    /**
     * Recreates an item from JSON, then rebuilds everything that is not serialized. Order matters:
     * typeface, then layouts, then spacing, then gradient shaders, which need the layout height,
     * then the preset background.
     */
    public static TextItem fromParcelable(Context context, TextItemParcelable parcelable) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(new TypeToken<Matrix>() {
        }.getType(), new MatrixDeserializer());
        gsonBuilder.registerTypeAdapter(new TypeToken<RectF>() {
        }.getType(), new RectFDeserializer());
        TextItem textItem = gsonBuilder.create().fromJson(parcelable.text, TextItem.class);

        // The typeface comes from the given context and the stored font name, not from the JSON.
        textItem.typeface = TypefaceCache.getTypeface(context, textItem.fontName);

        textItem.initMainLayout();
        textItem.initStrokeLayout();
        textItem.initShadowLayout();

        // Reapplies the spacing to the newly created paints; the progress value alone does not
        // affect rendering.
        textItem.setLetterSpacingProgress(textItem.letterSpacingProgress);

        // Ids of 0 return early in both setters, so items without gradients are not touched.
        textItem.setTextGradient(textItem.textGradientId, textItem.textGradientRotation);
        textItem.setBorderGradient(textItem.borderGradientId, textItem.borderGradientRotation);

        // The preset's orientation is rotated by the stored label rotation, and the drawable is
        // rebuilt as a rounded rectangle with the item's corner radius.
        if (textItem.gradientPosition > -1) {
            GradientConfig item = GradientPresets.getPresets().get(textItem.gradientPosition);
            GradientDrawable.Orientation orientation = GradientOrientationUtils.rotateOrientation(item.getOrientation(), textItem.labelGradientRotation);
            int[] colors = item.getColors();
            // A missing orientation or empty colour list gives null, and setDrawable then clears
            // the background drawable outside bubble mode.
            GradientDrawable drawable = (orientation != null && colors != null && colors.length > 0) ? new GradientDrawable(orientation, colors) : null;
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setShape(GradientDrawable.RECTANGLE);
                ((GradientDrawable) drawable).setCornerRadius(textItem.drawableCornerRadius);
            }
            textItem.setDrawable(drawable);
        }
        return textItem;
    }
}
