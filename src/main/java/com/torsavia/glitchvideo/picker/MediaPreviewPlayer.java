/*
 * Plays audio or video previews in a list using one shared MediaPlayer, keeping a single
 * play/pause icon in step with it. bind stores each row's media and icon as tags on the row's tap
 * view. onClick or onItemPlay then either toggles the current entry or releases the old player and
 * starts a new one. Entries are matched by path, so a recycled row showing the current entry takes
 * over the icon role again.
 */
package com.torsavia.glitchvideo.picker;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class MediaPreviewPlayer implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
      private MediaPlayer player;
      private MediaFileInfo current;
      private ImageView iconView;
      private boolean prepared;

      /**
       * An entry counts as current if it is the same object or has the same path; two nulls also
       * match.
       */
      private boolean isCurrent(MediaFileInfo inCur) {
        MediaFileInfo cur = current;
        return cur == inCur || (cur != null && inCur != null && TextUtils.equals(cur.getPath(), inCur.getPath()));
    }

      private void togglePlayback() {
        // Taps do nothing until the player is prepared.
        if (prepared) {
            if (player.isPlaying()) {
                player.pause();
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.fh);
                }
            } else {
                player.start();
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.fg);
                }
            }
        }
    }

    public void release() {
        current = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {

        MediaFileInfo media = (MediaFileInfo)v.getTag(R.id.vt);
        // A failed create leaves player null, so tapping the same entry again retries play instead
        // of toggling.
        if (isCurrent(media) && player != null) {
            current = media;
            togglePlayback();
        } else {
            play((ImageView) v.getTag(R.id.vr), media);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player != null) {
            // prepared stays true, so the next tap starts playback again from the beginning.
            player.seekTo(0);
            iconView.setImageResource(R.drawable.fh);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            prepared = true;
            player.start();
            if (iconView != null) {
                iconView.setImageResource(R.drawable.fg);
            }
        }
    }

    public void bind(ImageView button, ImageView player, MediaFileInfo media) {

        player.setTag(R.id.vt, media);
        player.setTag(R.id.vr, button);
        // When a recycled row shows the current entry, this button becomes the one that later play
        // and pause changes update.
        if (isCurrent(media)) {
            this.current = media;
            this.iconView = button;
            if (this.player != null && this.prepared && this.player.isPlaying()) {
                button.setImageResource(R.drawable.fg);
                return;
            }
        }
        button.setImageResource(R.drawable.fh);
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            if (iconView != null) {
                iconView.setImageResource(R.drawable.fh);
            }
        }
    }

    private void play(ImageView button, MediaFileInfo media) {

        // The previous row's icon is reset to fh before that row is replaced.
        if (iconView != null) {
            iconView.setImageResource(R.drawable.fh);
        }
        current = null;
        if (player != null) {
            player.release();
            player = null;
        }
        current = media;
        iconView = button;
        prepared = false;
        // MediaPlayer.create returns an already prepared player, so onPrepared is called directly
        // to start playback. create returns null when the file cannot be opened; the resulting
        // exception is caught, leaving player null.
        if (player == null) {
            if (current != null) {

                try {
                    Context context = CollageMakerApplication.getContext();
                    player = MediaPlayer.create(context, Uri.fromFile(new File(current.getPath())));
                    player.setOnPreparedListener(this);
                    player.setOnCompletionListener(this);
                    onPrepared(player);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onItemPlay(View p, MediaFileInfo media) {
        if (isCurrent(media) && player != null) {
            current = media;
            togglePlayback();
        } else {
            play((ImageView) p, media);
        }
    }
}
