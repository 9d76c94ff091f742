/*
 * Sets the typeface from ViewHelper in both constructors, before any text is shown.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.ViewHelper;

/**
 * A text view in the app's medium font.
 */
public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = ViewHelper.getMediumTypeface(context);
        // When no typeface comes back, the view keeps its default font.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
