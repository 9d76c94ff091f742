/*
 * A final class whose only constructor is private, so no other class can create an instance of it.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

/**
 * The monitor that item code holding drawing resources synchronizes on, so a release waits until
 * no other holder is inside it.
 */
public final class ItemLock {
    private ItemLock() {
    }
}
