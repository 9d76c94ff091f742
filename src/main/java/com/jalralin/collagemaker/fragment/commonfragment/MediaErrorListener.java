package com.jalralin.collagemaker.fragment.commonfragment;

import android.media.MediaPlayer;

/**
 * Stateless singleton error listener of SubscribeProFragment's promo video. Returning false makes
 * MediaPlayer also call its OnCompletionListener.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public static final MediaErrorListener INSTANCE = new MediaErrorListener();

    private MediaErrorListener() {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        return false;
    }
}
