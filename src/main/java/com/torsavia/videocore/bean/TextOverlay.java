/*
 * Declares what the exporter needs from a text overlay: its active time window and a way to paint
 * it onto a frame bitmap.
 */
package com.torsavia.videocore.bean;

import android.graphics.Bitmap;

/**
 * A text placed over the video from startTime to endTime (ms of the cut), as the editor shows it
 * and the exporter draws it into each frame. drawInto scales from the editor's view to the
 * bitmap's width.
 */
public interface TextOverlay extends TimedItem {
    long getStartTime();

    long getEndTime();

    void drawInto(Bitmap bitmap);
}
