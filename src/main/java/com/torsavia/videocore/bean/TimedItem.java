/*
 * Lets a renderer ask whether an item is visible at a given timestamp.
 */
package com.torsavia.videocore.bean;

/**
 * Something shown only during part of a video's timeline.
 */
public interface TimedItem {
    boolean isActiveAt(long time);
}
