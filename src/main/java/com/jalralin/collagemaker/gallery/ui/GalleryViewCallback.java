/*
 * Callback through which the folder list reports a picked folder and its own closing.
 */
package com.jalralin.collagemaker.gallery.ui;

/**
 * What the folder list tells the gallery: a folder was picked, or the list closed.
 */
public interface GalleryViewCallback {
    void onFolderSelected(String folder);

    void onFolderViewClosed();
}
