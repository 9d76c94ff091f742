// Stand-in for the ad SDK's particle attributes `com.obrobex.funnyad.effects.e` (the maker's own
// SDK, not served): the config the effects of one view share, here the screen density they size
// their particles by.
package com.obrobex.funnyad.effects;

import android.content.Context;

public class e {
    public final float density;

    public e(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}
