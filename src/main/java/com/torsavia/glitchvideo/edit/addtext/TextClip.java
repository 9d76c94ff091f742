/*
 * Tracks one text item's span on a pixel timeline and keeps the item's start and end times in step
 * with it. The constructor turns times into pixels by multiplying by scale, then writes the times
 * derived back from those pixels into the TextItem. The pixel and fraction setters later recompute
 * the item's times by dividing by scale. The time, scale, width and duration setters only store
 * their value, so they take effect on the next pixel update. Scale must be non-zero for these
 * conversions.
 */
package com.torsavia.glitchvideo.edit.addtext;

import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

public class TextClip {
    private final TextItem item;
    private int startPx = 0;
    private int endPx = 0;
    private String text;
    private long startTime;
    private long endTime;
    private int layer = 0;
    private int maxWidth;
    private float scale;
    /**
     * Written as the item's end time whenever endPx reaches maxWidth, in place of the
     * pixel-derived value.
     */
    private long fullValue;

    public TextClip(final TextItem item, final long startTime, final long endTime, final int maxWidth, final float scale, final long fullValue) {
        this.text = item.getText();
        this.item = item;
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxWidth = maxWidth;
        this.scale = scale;
        final long duration = Math.max(0L, this.endTime - this.startTime);
        this.fullValue = fullValue;
        // Casting truncates: with scale 0.5 and startTime 2001, startPx is 1000 and the item
        // receives 2000, not 2001.
        this.startPx = (int) (this.startTime * this.scale);
        this.endPx = (int) (endTime * this.scale);
        item.setStartTime((long) this.computeStartProgress());
        item.setEndTime((long) this.computeProgress());
    }

    /**
     * Clamps to fullValue once the clip reaches the strip's right edge, so maxWidth 800 with endPx
     * 800 gives fullValue, while endPx 400 at scale 0.5 gives 800.
     */
    private float computeProgress() {
        if (endPx >= maxWidth) {
            return fullValue;
        }
        return endPx / scale;
    }

    private float computeStartProgress() {
        return startPx / scale;
    }

    public void setText(String newText) {
        this.text = newText;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Stores the new time only; startPx and the item's start time keep their previous values.
     */
    public void setStartTime(final long startTime) {
        if (this.startTime != startTime) {
            final long duration = Math.max(0L, this.endTime - this.startTime);
        }
        this.startTime = startTime;
    }

    /**
     * Moving the right edge re-derives the item's end time; the endTime field is left as it was.
     */
    public void setEndPx(final int endPx) {
        this.endPx = endPx;
        if (item != null)
            item.setEndTime((long) computeProgress());
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    public int getStartPx() {
        return this.startPx;
    }

    public int getEndPx() {
        return this.endPx;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public TextItem getItem() {
        return this.item;
    }

    public void setDuration(final long fullValue) {
        this.fullValue = fullValue;
    }

    public void setEndTime(final long endTime) {
        if (this.endTime != endTime) {
            final long duration = Math.max(0L, this.endTime - this.startTime);
        }
        this.endTime = endTime;
    }

    public void setScale(final float scale) {
        this.scale = scale;
    }

    public int getLayer() {
        return this.layer;
    }

    public void setLayer(final int layer) {
        this.layer = layer;
    }

    public void setMaxWidth(final int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setStartPx(final int startPx) {
        this.startPx = startPx;
        if (item != null)
            item.setStartTime((long) computeStartProgress());
    }

    /**
     * Places the left edge at a share of maxWidth, e.g. 0.25 of 800 gives startPx 200, which at
     * scale 0.5 sets the item start to 400.
     */
    public void setStartFraction(final float fraction) {
        this.startPx = Math.round(fraction * this.maxWidth);
        if (item != null)
            item.setStartTime((long) computeStartProgress());
    }

    public void setEndFraction(final float fraction) {
        this.endPx = Math.round(fraction * this.maxWidth);
        if (item != null)
            item.setEndTime((long) computeProgress());
    }

    public float getScale() {
        return this.scale;
    }

    public long getEndTime() {
        return this.endTime;
    }
}
