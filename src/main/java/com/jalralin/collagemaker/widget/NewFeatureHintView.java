/*
 * Holds one inflated hint view, placed by gravity and a top margin. init must be called before
 * show or hide do anything. show looks up a stored boolean under prefKey, and hide writes true
 * under that key when the hint was on screen, so the hint stays away after it has been seen once.
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalralin.collagemaker.appdata.Preferences;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * A one-time hint over the screen that points at a new feature. Once it has been shown and then
 * hidden, its preference key is stored as true and it does not come back.
 */
public class NewFeatureHintView extends FrameLayout {
    private View hintView;
    private String prefKey;

    public NewFeatureHintView(Context context) {
        super(context);
    }

    public NewFeatureHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the hint layout in, with its text, placed by the gravity at y pixels from the top.
     */
    public void init(int layoutId, String prefKey, String text, int gravity, int y) {
        this.prefKey = prefKey;
        // Clears any earlier hint, so calling init again replaces it instead of stacking a second
        // one.
        removeAllViews();
        // Inflated without attaching, so the layout params built below are the ones used.
        hintView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        // The layout may lack a title view, and then the text is ignored.
        TextView textView = hintView.findViewById(R.id.title);
        if (textView != null) {
            textView.setText(text);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                gravity | Gravity.TOP);
        params.topMargin = y;
        addView(hintView, params);
        // A tap on the hint dismisses it for good.
        hintView.setOnClickListener(v -> hide());
    }

    public void show() {
        // No hint is shown before init or once the key is stored as true.
        if (hintView == null || Preferences.getPreferences(getContext()).getBoolean(prefKey, false)) {
            return;
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        // The key is written only when the hint was visible, so hiding one that never appeared
        // does not mark it as seen.
        if (getVisibility() == VISIBLE && hintView != null) {
            Preferences.getPreferences(getContext()).edit().putBoolean(prefKey, true).apply();
        }
        // The view always ends up GONE, whether or not the key was written.
        setVisibility(GONE);
    }
}
