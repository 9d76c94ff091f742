package com.jalralin.collagemaker.fragment.commonfragment;

import android.media.MediaPlayer;

/**
 * Stateless singleton that forwards player errors to SubscribeProFragment. Returning false makes
 * MediaPlayer also call its OnCompletionListener.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public static final MediaErrorListener INSTANCE = new MediaErrorListener();

    private MediaErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        SubscribeProFragment.access$1000(mediaPlayer, i, i2);
        return false;
    }
}
