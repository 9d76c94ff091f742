/*
 * Finds its views in the activity in the constructor and then follows the activity's lifecycle:
 * setVideoPath, then prepare, with onResume, onPause and release called from the activity.
 * Playback starts only once three flags agree: prepared from the MediaPlayer, resumed from the
 * activity, and playWhenReady from the user or caller. The surface can come before or after the
 * player, so both surfaceCreated and prepare attach the display. Two runnables on the main-thread
 * handler do the timed work, one refreshing the seek bar and time while playing and one hiding the
 * bars, while ImmersiveModeHelper reports visibility back through onVisibilityChanged.
 */
package com.torsavia.inplayer.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsavia.xplayer.activities.PlayerActivity;

import unnamed.ImmersiveModeHelper;
import unnamed.PlayerStateManager;
import unnamed.TextureUtils;
import unnamed.ToastUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The full-screen player's video and controls in the activity's layout ff: plays a file with
 * MediaPlayer on the SurfaceView, sized by the scale mode (0 fits the video in the screen, 1 fills
 * the screen cropping the video, 2 stretches it), under a title bar and a bar with play/pause, the
 * time and a seek bar. The bars hide with the system bars after a few seconds of playback; a tap
 * on the video brings them back.
 */
public class PlayerController implements SurfaceHolder.Callback, ImmersiveModeHelper.VisibilityListener {
    /**
     * Mode 0, fit, is the default because scaleMode starts at 0.
     */
    private static final int SCALE_CROP = 1;
    private static final int SCALE_STRETCH = 2;
    /**
     * How long the bars stay after playback starts, a tap, or a seek-bar drag ends.
     */
    private static final long HIDE_DELAY_MS = 3000;
    /**
     * The seek bar and time are refreshed every half second while playing.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Activity activity;
    private final ImmersiveModeHelper helper;
    private final SurfaceView surfaceView;
    private final TextView titleView;
    private final View topBar;
    private final View bottomBar;
    private final TextView playButton;
    private final TextView timeView;
    private final SeekBar seekBar;
    /**
     * Tied to the main looper, so the runnables always run on the UI thread and may touch the
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    private String path;
    private boolean looping;
    private int scaleMode;
    /**
     * True only between onPrepared and releasePlayer; every MediaPlayer call that needs a prepared
     * player checks it first.
     */
    private boolean prepared;
    /**
     * Tracks the surface so a player made later can be given the display at once.
     */
    private boolean surfaceReady;
    private boolean resumed;
    /**
     * What the user or caller wants once ready; true at first, so the video plays as soon as it
     * can.
     */
    private boolean playWhenReady = true;
    /**
     * A seek asked for before preparing, in milliseconds; -1 means none.
     */
    private int pendingSeek = -1;

    /**
     * Runs again only while playing, so a pause or the end stops the chain by itself.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    /**
     * The bars do not hide while paused or stopped.
     */
    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                PlayerController.this.helper.hide(false);
            }
        }
    };

    public PlayerController(Activity activity, ImmersiveModeHelper helper) {
        this.activity = activity;
        this.helper = helper;
        surfaceView = activity.findViewById(R.id.player_surface);
        titleView = activity.findViewById(R.id.player_title);
        topBar = activity.findViewById(R.id.player_top);
        bottomBar = activity.findViewById(R.id.player_bottom);
        playButton = activity.findViewById(R.id.player_play);
        timeView = activity.findViewById(R.id.player_time);
        seekBar = activity.findViewById(R.id.player_seek);

        surfaceView.getHolder().addCallback(this);
        // A tap toggles the bars; showing them also starts the hide timer.
        surfaceView.setOnClickListener(v -> {
            if (helper.isUiVisible()) {
                helper.hide(false);
            } else {
                helper.show(false);
                scheduleHide();
            }
        });
        ((View) surfaceView.getParent()).addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> applyScale());
        activity.findViewById(R.id.player_back).setOnClickListener(v -> activity.onBackPressed());
        playButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the user's drags seek; updateProgress also calls setProgress, and that must
                // not seek back.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The bars stay up while the user is dragging.
                handler.removeCallbacks(hideControls);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                scheduleHide();
            }
        });
        helper.setListener(this);
        // Makes the bars match the helper's current state before any change is reported.
        onVisibilityChanged(helper.isUiVisible());
        // The button starts in the play state.
        showPlaying(false);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            // A player made later picks the flag up in prepare.
            mediaPlayer.setLooping(looping);
        }
    }

    public void setVideoScaleMode(int mode) {
        scaleMode = mode;
        applyScale();
    }

    public void setVideoPath(String path) {
        this.path = path;
    }

    /**
     * Opens the file; playback starts once it is ready and the activity is resumed.
     */
    public void prepare() {
        // Any earlier player is released first, so only one is ever open.
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        // Each listener is tied to this player; onPrepared still checks that it is the current
        // one.
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(p -> onCompletion());
        player.setOnErrorListener((p, what, extra) -> {
            onError();
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        player.setOnVideoSizeChangedListener((p, width, height) -> applyScale());
        try {
            player.setDataSource(path);
            player.setLooping(looping);
            // If the surface is not there yet, surfaceCreated attaches it later.
            if (surfaceReady) {
                player.setDisplay(surfaceView.getHolder());
            }
            // Returns at once; onPrepared is called when the file is ready.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A bad path or unreadable file takes the same route as a playback error.
            onError();
        }
    }

    private void onPrepared(MediaPlayer player) {
        // A late callback from a player already replaced or released is ignored.
        if (player != mediaPlayer) {
            return;
        }
        prepared = true;
        // The seek bar works in milliseconds, the same unit as seekTo and getCurrentPosition.
        seekBar.setMax(player.getDuration());
        applyScale();
        // A seek made before preparing is carried out now, then cleared.
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        // If not resumed, onResume starts playback later; otherwise only the time and bar are
        // filled in.
        if (resumed && playWhenReady) {
            start();
        } else {
            updateProgress();
        }
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).onPlayerReady();
        }
    }

    private void onCompletion() {
        // Cleared so onResume does not start the finished video again.
        playWhenReady = false;
        showPlaying(false);
        updateProgress();
        // The bars come back at the end so the user can replay or leave.
        helper.show(false);
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).onPlayerComplete();
        }
    }

    private void onError() {
        // The player is dropped, so prepared is false and every later call sees nothing playing.
        releasePlayer();
        showPlaying(false);
        ToastUtils.show(R.string.player_error);
        if (activity instanceof PlayerActivity) {
            ((PlayerActivity) activity).onPlayerError();
        }
    }

    private void start() {
        // Callers make sure the player is prepared before calling this.
        mediaPlayer.start();
        showPlaying(true);
        // Removed before posting, so only one chain of ticks runs at a time.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
        scheduleHide();
    }

    private void togglePlay() {
        // Pausing also clears playWhenReady, so onResume does not start playback against the
        // user's choice.
        if (isPlaying()) {
            playWhenReady = false;
            mediaPlayer.pause();
            showPlaying(false);
            updateProgress();
            handler.removeCallbacks(hideControls);
        } else {
            playWhenReady = true;
            // Before the player is ready or while paused by the activity, only the wish is
            // recorded and onPrepared or onResume acts on it.
            if (prepared && resumed) {
                start();
            }
        }
    }

    private void showPlaying(boolean playing) {
        playButton.setText(playing ? R.string.player_pause : R.string.player_play);
        playButton.setBackgroundResource(playing ? R.color.player_pause : R.color.player_play);
    }

    private void scheduleHide() {
        // Removing first restarts the countdown instead of stacking a second hide.
        handler.removeCallbacks(hideControls);
        handler.postDelayed(hideControls, HIDE_DELAY_MS);
    }

    private void updateProgress() {
        int position = getCurrentPosition();
        // Before preparing, the time shows the pending seek, or 0, over a duration of 0.
        int duration = prepared ? mediaPlayer.getDuration() : 0;
        seekBar.setProgress(position);
        timeView.setText(TextureUtils.formatDuration(position) + " / " + TextureUtils.formatDuration(duration));
    }

    /**
     * Sizes the video's view in its parent by the scale mode and the video's size.
     */
    private void applyScale() {
        View parent = (View) surfaceView.getParent();
        // Nothing is done until the player is ready and the parent has been laid out; onPrepared
        // and the layout listener call this again then.
        if (!prepared || parent.getWidth() == 0 || parent.getHeight() == 0) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width = parent.getWidth();
        int height = parent.getHeight();
        if (scaleMode != SCALE_STRETCH) {
            float fx = (float) width / videoWidth;
            float fy = (float) height / videoHeight;
            // For a 1080x1920 parent and a 1920x1080 video, fx is 0.5625 and fy is about 1.778;
            // fit uses 0.5625 for 1080x608, crop uses 1.778 for 3413x1920.
            float factor = scaleMode == SCALE_CROP ? Math.max(fx, fy) : Math.min(fx, fy);
            width = Math.round(videoWidth * factor);
            height = Math.round(videoHeight * factor);
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Set only when the size differs, since setLayoutParams asks for a new layout and the
        // parent's layout listener calls this method again.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
            updateProgress();
        } else {
            // Before preparing, the position is kept and applied in onPrepared.
            pendingSeek = position;
        }
    }

    public int getCurrentPosition() {
        // Before preparing, reports the pending seek so the bar does not jump back to 0.
        return prepared ? mediaPlayer.getCurrentPosition() : Math.max(pendingSeek, 0);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Stops the progress and hide timers.
     */
    public void stopUpdates() {
        handler.removeCallbacks(progressTick);
        handler.removeCallbacks(hideControls);
    }

    public void onResume() {
        resumed = true;
        // Starts again only if playback is wanted and not already running.
        if (prepared && playWhenReady && !mediaPlayer.isPlaying()) {
            start();
        }
    }

    /**
     * Pauses playback; whether it was playing stays, so onResume goes on.
     */
    public void onPause() {
        // playWhenReady is left as it is, so the next onResume can start again.
        resumed = false;
        stopUpdates();
        if (isPlaying()) {
            mediaPlayer.pause();
            showPlaying(false);
        }
    }

    public void release() {
        stopUpdates();
        releasePlayer();
    }

    private void releasePlayer() {
        // Cleared first, so callbacks and calls made after this see no prepared player.
        prepared = false;
        if (mediaPlayer != null) {
            // After release the old player cannot be used, so the reference is dropped too.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Stops the sound at once as the screen closes; the press is left to the activity.
     */
    public boolean onBackPressed() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        // Always false, so the activity goes on with its own back handling.
        return false;
    }

    /**
     * Media and space keys play and pause; true when the key was one of them.
     */
    public boolean onKeyDown(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            // A headset button and the space bar act like the play/pause key.
            case KeyEvent.KEYCODE_SPACE:
                togglePlay();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Play and pause keys only act when they would change the state, and are taken
                // either way.
                if (!isPlaying()) {
                    togglePlay();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isPlaying()) {
                    togglePlay();
                }
                return true;
            default:
                return false;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Posted, so the scale is worked out after the parent has its new size.
        surfaceView.post(this::applyScale);
    }

    /**
     * Keeps the position and play state with the activity, for a recreated screen to go on.
     */
    public void onSaveInstanceState() {
        // Passes the activity and this controller to PlayerStateManager.save.
        PlayerStateManager.save(activity, this);
    }

    /**
     * Back from another screen the system bars are shown again: full screen once more.
     */
    public void onActivityResult() {
        helper.hide(false);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Both bars follow the system bars together.
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Recorded so that prepare can attach a player made after this point.
        surfaceReady = true;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached so the player does not draw to a surface that is gone.
        surfaceReady = false;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
