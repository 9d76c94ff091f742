/*
 * Static helpers that pass straight through to Toast.makeText; like it, they only build the toast,
 * and the caller still has to call show().
 */
package com.jalralin.collagemaker.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Where the app's toasts are made.
 */
public class ToastCompat {

    /**
     * Text given directly.
     */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Text given as a string resource id.
     */
    public static Toast makeText(Context context, int textId, int duration) {
        return Toast.makeText(context, textId, duration);
    }
}
