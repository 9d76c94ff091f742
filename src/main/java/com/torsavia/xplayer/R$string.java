/*
 * Declares an empty final class; no outside code can instantiate it.
 */
package com.torsavia.xplayer;

public final class R$string {
    private R$string() {
    }
}
