// Stand-in for the ad SDK's LayoutParamsUtils (the maker's own SDK, not served): layout params
// for a child of a LinearLayout, sized in dp.
package com.obrobex.funnyad.effects;

import android.content.Context;
import android.widget.LinearLayout;

public final class LayoutParamsUtils {
    public static LinearLayout.LayoutParams createLayoutParams(Context context, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        return new LinearLayout.LayoutParams(Math.round(widthDp * density), Math.round(heightDp * density));
    }
}
