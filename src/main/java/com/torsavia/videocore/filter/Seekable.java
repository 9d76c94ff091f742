/*
 * A single call for moving to a time given as a long.
 */
package com.torsavia.videocore.filter;

public interface Seekable {
    void seekTo(long time);
}
