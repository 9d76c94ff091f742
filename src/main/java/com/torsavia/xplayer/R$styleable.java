/*
 * Declares an uninstantiable final class whose static initializer, run on first use, writes eight
 * int values, five from the app's R.attr, into new one-element arrays that are discarded at once.
 */
package com.torsavia.xplayer;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public final class R$styleable {

    static {
        (new int[1])[0] = 16842931;
        (new int[1])[0] = 16843071;
        (new int[1])[0] = R.attr.ae;
        (new int[1])[0] = R.attr.b0;
        (new int[1])[0] = R.attr.r2;
        (new int[1])[0] = R.attr.l5;
        (new int[1])[0] = R.attr.b3;
        (new int[1])[0] = 16843161;
    }

    private R$styleable() {
    }
}
