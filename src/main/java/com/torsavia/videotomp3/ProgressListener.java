/*
 * Declares an empty interface; VideoLib casts its registered listener to SaveListenerWrapper.
 */
package com.torsavia.videotomp3;

public interface ProgressListener {
}
