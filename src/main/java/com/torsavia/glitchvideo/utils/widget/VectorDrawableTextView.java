/*
 * A text view that takes its four compound drawables from styled attributes, applied by
 * applyDrawables from the two constructors that receive an AttributeSet; the context-only
 * constructor sets none.
 */
package com.torsavia.glitchvideo.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalralin.collagemaker.R;

public class VectorDrawableTextView extends AppCompatTextView {

    public VectorDrawableTextView(Context context) {
        super(context);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDrawables(context, attrs);
    }

    public VectorDrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDrawables(context, attrs);
    }

    @SuppressLint("ObsoleteSdkInt")
    void applyDrawables(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Both SDK branches read the same indices: 3 for top, 2 for end, 0 for bottom and 1
            // for start. An absent attribute yields null and leaves that side empty.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.q);
            Drawable drawableStart, drawableEnd, drawableTOp, drawableBottom;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawableTOp = typedArray.getDrawable(3);
                drawableEnd = typedArray.getDrawable(2);
                drawableBottom = typedArray.getDrawable(0);
                drawableStart = typedArray.getDrawable(1);
            } else {
                drawableTOp = typedArray.getDrawable(3);
                drawableEnd = typedArray.getDrawable(2);
                drawableBottom = typedArray.getDrawable(0);
                drawableStart = typedArray.getDrawable(1);
            }
            // This call places drawables by physical left and right, so the start and end images
            // do not swap in right-to-left layouts; each keeps its intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(drawableStart, drawableTOp, drawableEnd, drawableBottom);
            typedArray.recycle();
        }
    }
}
