/*
 * Moves load results from the background loader thread to the main thread, holding the real
 * listener only weakly so that a discarded listener is not kept alive.
 */
package com.torsavia.glitchvideo.picker;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaLoadDispatcher implements MediaQuery.MediaLoadListener, Runnable {

    private WeakReference<MediaQuery.MediaLoadListener> listener;
    private List<MediaFolder> pendingPrimary;
    private List<MediaFolder> pendingSecondary;

     MediaLoadDispatcher(MediaQuery.MediaLoadListener listener) {
        this.listener = new WeakReference(listener);
    }

    @Override
    public void onMediaLoaded(List<MediaFolder> folder) {
        // Results that arrive after the listener has been collected are dropped, and nothing is
        // posted.
        if (this.listener.get() != null) {
            this.pendingPrimary = folder;
            CollageMakerApplication.getMainHandler().post(this);
        }
    }

    @Override
    public void onImagesLoaded(List<MediaFolder> folder) {
        if (this.listener.get() != null) {
            this.pendingSecondary = folder;
            CollageMakerApplication.getMainHandler().post(this);
        }
    }

    @Override
    public void run() {
        MediaQuery.MediaLoadListener lst = this.listener.get();
        if (lst != null) {
            // Each posted run delivers one result, primary first. When loadMedia reports both, the
            // first run sends the media folders and the second run sends the image folders.
            if (this.pendingPrimary != null) {
                lst.onMediaLoaded(this.pendingPrimary);
                this.pendingPrimary = null;
                return;
            }
            lst.onImagesLoaded(this.pendingSecondary);
            this.pendingSecondary = null;
        }
    }
}
