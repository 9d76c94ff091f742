/*
 * Declares an empty final class; its private constructor blocks any instance.
 */
package com.torsavia.videotomp3;

public final class R$styleable {
    private R$styleable() {
    }
}
