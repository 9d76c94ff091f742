/*
 * Plays a local audio file through MediaPlayer, confined to the cut window from startTime up to
 * endTime of the cutter bean, with fade-scaled volume. The constructor prepares the file
 * asynchronously, and onPrepared marks the player ready, reports progress 0, seeks to the window
 * start, starts playback and begins a 50 ms polling loop through ProgressHandler. Each tick runs
 * updateProgress, which either rewinds to the start once the end is reached or applies the fade
 * volume and reports the position to the callback. The prepared flag gates every seek and start,
 * and release must be the last call because it nulls both the player and the handler.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;

import java.io.File;
import java.lang.ref.WeakReference;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AudioCutterPlayer implements PlaybackController, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {

    /**
     * Null after release; every method checks it before touching the player.
     */
    private MediaPlayer mediaPlayer;

    private AudioCutterBean cutter;

    private PlaybackCallback callback;

    /**
     * Set true only in onPrepared and false in release, so seeks and starts issued before
     * preparation are ignored.
     */
    private boolean prepared;
    /**
     * User volume, multiplied with the fade factor on every tick.
     */
    private float volume = 1;

    /**
     * Its message 0 is the single polling tick; release nulls it so that scheduling and cancelling
     * become no-ops.
     */
    private ProgressHandler progressHandler;

    /**
     * Keeps the error toast to at most one per instance, whether the failure comes from
     * setDataSource or from onError.
     */
    private boolean errorShown;

    public AudioCutterPlayer(AudioCutterBean cutter) {
        this.cutter = cutter;
        // The no-argument Handler binds to the constructing thread's Looper, so ticks run on that
        // thread.
        this.progressHandler = new ProgressHandler(this);

        try {
            // If the file can't be read, the error toast is shown and the player never prepares.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(CollageMakerApplication.getContext(),
                    Uri.fromFile(new File(this.cutter.getPath())));
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // onPrepared fires later; until then prepared stays false.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            if (!errorShown) {
                ToastUtils.show(R.string.mh);
                errorShown = true;
            }
        }
    }

    private void seekWhenPrepared(int milliseconds) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    /**
     * Polling is cancelled even when the player was not playing, so no volume or progress updates
     * run while paused.
     */
    private void pausePlayback() {
        if (this.mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            cancelProgress();
        }
    }

    public void pause() {
        pausePlayback();
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Removing first keeps at most one pending tick, so repeated calls do not speed up polling.
     */
    private void scheduleProgress() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
            progressHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    private void cancelProgress() {
        if (progressHandler != null) {
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Example: with a window of 2000 to 8000 ms, position 8000 pauses and seeks back to 2000,
     * while position 5000 sets the volume to VolumeCalculator.calculate(5000, 2000, 8000, fadeIn,
     * fadeOut) times volume. Negative positions are clamped to 0.
     */
    private void updateProgress() {
        if (prepared && mediaPlayer != null) {
            int progress = mediaPlayer.getCurrentPosition();

            if (progress < 0) {
                progress = 0;
            }

            if (progress >= cutter.getEndTime()) {
                pausePlayback();
                seekWhenPrepared(cutter.getStartTime());
            } else {
                float volumeMulti =
                        VolumeCalculator.calculate(progress, cutter.getStartTime(), cutter.getEndTime(),
                                cutter.getFadeInMs(), cutter.getFadeOutMs()) * volume;
                mediaPlayer.setVolume(volumeMulti, volumeMulti);
                // The callback set through setCallback must be an AudioCutterTask for this cast.
                AudioCutterTask audioCutterTask = (AudioCutterTask) callback;
                audioCutterTask.onProgress(progress);
            }
        }
    }

    /**
     * Clearing prepared first makes late seek or prepare callbacks do nothing; the instance cannot
     * be reused afterwards.
     */
    public void release() {
        prepared = false;
        cancelProgress();

        progressHandler = null;

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Ignored before preparation; otherwise rewinds to the window start and plays with polling
     * resumed.
     */
    public void restart() {
        if (!prepared) {
            return;
        }
        pausePlayback();
        seekWhenPrepared(cutter.getStartTime());
        if (mediaPlayer != null) {
            mediaPlayer.start();
            scheduleProgress();
        }
    }

    /**
     * Only the bean changes; the next tick or checkPlaybackBounds enforces the new end.
     */
    @Override
    public void updateCutterEnd(int endTime) {
        cutter.setEndTime(endTime);
    }

    @Override
    public void updateCutterStart(int startTime) {
        cutter.setStartTime(startTime);
    }

    /**
     * No-op while already playing.
     */
    public void resume() {
        if (prepared && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            scheduleProgress();
        }
    }

    /**
     * The position is not clamped to the window; onSeekComplete refreshes progress afterwards.
     */
    @Override
    public void seekTo(int progress, boolean useDelay) {
        if (prepared && mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Example: with a window of 2000 to 8000 ms, position 1500 restarts from 2000 if playing,
     * otherwise rewinds to 2000 and stays paused.
     */
    @Override
    public void checkPlaybackBounds() {
        if (prepared && mediaPlayer != null) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (currentPosition < cutter.getStartTime() || currentPosition >= cutter.getEndTime()) {
                if (mediaPlayer.isPlaying()) {
                    restart();
                } else {
                    pausePlayback();
                    seekWhenPrepared(cutter.getStartTime());
                }
            }
        }
    }

    @Override
    public void stop() {

    }

    /**
     * Returns -1 after release.
     */
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    /**
     * Applies the raw volume at once; the fade factor is reapplied on the next tick.
     */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /* Begin play back section */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (!errorShown) {
            ToastUtils.show(R.string.mh);
            errorShown = true;
        }
        // Returning false makes MediaPlayer go on to call onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            prepared = true;
            AudioCutterTask audioCutterTask = (AudioCutterTask) callback;
            audioCutterTask.onProgress(0);
            // The seek is skipped for a start of 0, where playback already begins.
            if (cutter.getStartTime() > 0) {
                mediaPlayer.seekTo(cutter.getStartTime());
            }
            if (mediaPlayer != null) {
                mediaPlayer.start();
                scheduleProgress();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // At the natural end, polling stops and the player rewinds to the start without replaying;
        // because it is not playing, onSeekComplete does not reschedule.
        if (mediaPlayer != null) {
            cancelProgress();
            if (prepared) {
                mediaPlayer.seekTo(cutter.getStartTime());
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mediaPlayer != null) {
            cancelProgress();
            // Refreshes volume and progress at the new position immediately, rather than waiting
            // for a tick.
            updateProgress();
            if (mediaPlayer.isPlaying()) {
                scheduleProgress();
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /* Begin play back progress refresh section */
    private static class ProgressHandler extends Handler {
        /**
         * A weak reference lets the player be collected while ticks are still queued.
         */
        private WeakReference<AudioCutterPlayer> owner;

        ProgressHandler(AudioCutterPlayer player) {
            this.owner = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioCutterPlayer player = owner.get();
            // The loop ends once the player is gone or released; otherwise it reschedules itself
            // every 50 ms.
            if (player != null && player.mediaPlayer != null) {
                player.updateProgress();
                removeMessages(0);
                sendEmptyMessageDelayed(0, 50);
            }
        }
    }

    /**
     * An empty marker type; the code casts its implementation to AudioCutterTask.
     */
    public interface PlaybackCallback {
    }
}
