package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.videocore.bean.CutInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview player of the cut and edit screens. It plays the input files one after another as
 * one timeline, with their sound, into the Surface of the GL preview (AspectRatioSurfaceController
 * and VideoRenderer2 draw it with ratio, offset, zoom, rotation, background and filter). Playback
 * stays inside the cut range of cutInfo and starts over at its end when looping. A music file can
 * play along with its own cut, fades and level. Positions are ms on the whole timeline.
 */
public class VideoPlayer implements PlaybackHandler, SurfaceSizeSource, RenderSizeReceiver {

    public interface Listener {
        /** The preview view's size. */
        void onSizeChanged(int width, int height);

        void onProgress(long position);

        void onError();

        /** Playback reached the end of the cut range. */
        void onPlayEnd();

        /** The first file is ready; the video's displayed size. */
        void onPrepared(int width, int height);
    }

    /** Told when playback starts (show a pause icon) and stops (show a play icon). */
    public interface Callback {
        void setPlayIcon();

        void setPauseIcon();
    }

    private final CutInfo cutInfo;
    private final boolean loop;
    private final ImageView playButton;
    private final ImageView replayButton;
    private final Listener listener;
    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private GLSurfaceView surfaceView;
    private AspectRatioSurfaceController controller;
    private Surface surface;

    private final List<String> paths = new ArrayList<>();
    private long[] durations = new long[0];
    private MediaPlayer mediaPlayer;
    private int current = -1;
    private boolean prepared;
    private long pendingSeek = -1;
    private boolean pendingExact;
    private boolean notifiedPrepared;

    private MediaPlayer musicPlayer;
    private boolean musicPrepared;
    private AudioCutterBean audio;

    private long position;
    private boolean playing;
    private boolean released;
    private float speed = 1f;
    private float volume = 1f;
    private float musicVolume = 1f;
    private int videoWidth;
    private int videoHeight;
    private int progressInterval = 50;
    private boolean gestureActive;
    private boolean textMode;
    private boolean controlsHidden;
    private boolean seekEnabled = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || !prepared || mediaPlayer == null) {
                return;
            }
            position = offsetOf(current) + mediaPlayer.getCurrentPosition();
            if (position >= rangeEnd()) {
                onRangeEnd();
                return;
            }
            updateMusic();
            if (listener != null) {
                listener.onProgress(position);
            }
            handler.postDelayed(this, progressInterval);
        }
    };

    /**
     * loop: start over at the end of the range. playButton starts playback and replayButton plays
     * the range from its start; both show only while paused.
     */
    public VideoPlayer(CutInfo cutInfo, boolean loop, ImageView playButton, ImageView replayButton, Listener listener) {
        this.cutInfo = cutInfo;
        this.loop = loop;
        this.playButton = playButton;
        this.replayButton = replayButton;
        this.listener = listener;
        if (playButton != null) {
            playButton.setOnClickListener(v -> resume());
        }
        if (replayButton != null) {
            replayButton.setOnClickListener(v -> restart());
        }
    }

    /**
     * durations holds each file's length in ms when known (else null); missing ones are read
     * from the files.
     */
    public void init(Context context, GLSurfaceView view, List<String> files, List<Integer> fileDurations) {
        surfaceView = view;
        controller = new AspectRatioSurfaceController(view, this, this);
        // A tap on the preview starts or stops playback, except during a pan or pinch.
        view.setOnClickListener(v -> {
            if (!gestureActive && !textMode) {
                togglePlay();
            }
        });
        paths.clear();
        if (files != null) {
            paths.addAll(files);
        }
        durations = new long[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            boolean given = fileDurations != null && fileDurations.size() == paths.size() && fileDurations.get(i) > 0;
            durations[i] = given ? fileDurations.get(i) : 0;
            probe(i, !given);
        }
        updateControls();
        if (!paths.isEmpty()) {
            open(0);
        }
    }

    /**
     * Reads the displayed size of the first file (rotation applied) and, when asked, the length.
     */
    private void probe(int index, boolean duration) {
        if (index > 0 && !duration) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths.get(index));
            if (duration) {
                durations[index] = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
            if (index == 0) {
                int w = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int h = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                long rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                videoWidth = rotation % 180 == 90 ? h : w;
                videoHeight = rotation % 180 == 90 ? w : h;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void open(int index) {
        releaseVideo();
        current = index;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(paths.get(index));
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setVolume(volume, volume);
            player.setOnPreparedListener(this::onVideoPrepared);
            player.setOnCompletionListener(p -> onFileCompleted());
            player.setOnErrorListener((p, what, extra) -> {
                onFailed();
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onFailed();
        }
    }

    private void onVideoPrepared(MediaPlayer player) {
        if (player != mediaPlayer || released) {
            return;
        }
        prepared = true;
        if (durations[current] <= 0) {
            durations[current] = player.getDuration();
        }
        if (!notifiedPrepared) {
            notifiedPrepared = true;
            if (videoWidth <= 0 || videoHeight <= 0) {
                videoWidth = player.getVideoWidth();
                videoHeight = player.getVideoHeight();
            }
            if (videoWidth > 0 && videoHeight > 0) {
                controller.setVideoSize(videoWidth, videoHeight, 1f);
            }
            if (listener != null) {
                listener.onPrepared(videoWidth, videoHeight);
            }
        }
        if (pendingSeek >= 0) {
            seekInFile(pendingSeek, pendingExact);
            pendingSeek = -1;
        }
        if (playing) {
            startPlayback();
        }
    }

    private void onFailed() {
        releaseVideo();
        playing = false;
        updateControls();
        if (listener != null && !released) {
            listener.onError();
        }
    }

    /**
     * The current file ended: the next one plays if the range goes on into it.
     */
    private void onFileCompleted() {
        if (current + 1 < paths.size() && offsetOf(current + 1) < rangeEnd()) {
            position = offsetOf(current + 1);
            pendingSeek = 0;
            open(current + 1);
        } else {
            position = rangeEnd();
            onRangeEnd();
        }
    }

    private void onRangeEnd() {
        if (listener != null) {
            listener.onPlayEnd();
        }
        if (released) {
            return;
        }
        if (loop && !textMode && playing) {
            seekInternal(rangeStart(), true);
            if (prepared) {
                startPlayback();
            }
        } else {
            pause();
        }
    }

    private void startPlayback() {
        handler.removeCallbacks(tick);
        try {
            applySpeed();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        syncMusic();
        handler.postDelayed(tick, progressInterval);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23 && mediaPlayer != null && prepared) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private long offsetOf(int index) {
        long offset = 0;
        for (int i = 0; i < index && i < durations.length; i++) {
            offset += durations[i];
        }
        return offset;
    }

    private int indexAt(long time) {
        long end = 0;
        for (int i = 0; i < durations.length; i++) {
            end += durations[i];
            if (time < end) {
                return i;
            }
        }
        // Past the end goes to the last file; with no length known yet the file stays.
        return end > 0 ? durations.length - 1 : Math.max(current, 0);
    }

    private long rangeStart() {
        return cutInfo != null ? cutInfo.getStartTime() : 0;
    }

    private long rangeEnd() {
        long total = getDuration();
        return cutInfo != null && cutInfo.getEndTime() > 0 && cutInfo.getEndTime() < total ? cutInfo.getEndTime() : total;
    }

    private void seekInternal(long time, boolean exact) {
        if (paths.isEmpty()) {
            return;
        }
        time = Math.max(0, Math.min(time, getDuration()));
        position = time;
        int index = indexAt(time);
        long local = time - offsetOf(index);
        if (index != current) {
            pendingSeek = local;
            pendingExact = exact;
            open(index);
        } else if (prepared) {
            seekInFile(local, exact);
        } else {
            pendingSeek = local;
            pendingExact = exact;
        }
        syncMusic();
    }

    private void seekInFile(long local, boolean exact) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                mediaPlayer.seekTo(local, exact ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
            } else {
                mediaPlayer.seekTo((int) local);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(long time, boolean exact) {
        if (seekEnabled) {
            seekInternal(time, exact);
        }
    }

    /** The start handle moved: show its frame. */
    @Override
    public void setStartTime(int time) {
        seekInternal(time, false);
    }

    /** The end handle moved: show its frame. */
    @Override
    public void setEndTime(int time) {
        seekInternal(time, false);
    }

    /**
     * Plays on from the current position, or from the range start when the position is outside
     * the range.
     */
    @Override
    public void resume() {
        if (released || paths.isEmpty()) {
            return;
        }
        if (getDuration() > 0 && (position < rangeStart() || position >= rangeEnd())) {
            seekInternal(rangeStart(), true);
        }
        playing = true;
        if (prepared && pendingSeek < 0) {
            startPlayback();
        }
        updateControls();
        for (Callback callback : callbacks) {
            callback.setPauseIcon();
        }
    }

    public void start() {
        resume();
    }

    @Override
    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
        if (prepared && mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                position = offsetOf(current) + mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        pauseMusic();
        updateControls();
        for (Callback callback : callbacks) {
            callback.setPlayIcon();
        }
    }

    public void togglePlay() {
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    public void setPlaying(boolean play) {
        if (play) {
            resume();
        } else {
            pause();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays the range from its start, with the music from its start. */
    public void restart() {
        if (released || paths.isEmpty()) {
            return;
        }
        seekInternal(rangeStart(), true);
        resume();
    }

    /**
     * Jumps to the start of the next input file inside the range, or back to the range start.
     */
    public void next() {
        if (paths.isEmpty()) {
            return;
        }
        int index = indexAt(position) + 1;
        long target = index < paths.size() ? offsetOf(index) : rangeStart();
        seekInternal(target < rangeEnd() ? target : rangeStart(), true);
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        long total = 0;
        for (long duration : durations) {
            total += duration;
        }
        return total;
    }

    public int getDisplayHeight() {
        return videoHeight;
    }

    public FilterParamListener getFilterParamListener() {
        return controller;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // A speed set while paused would start playback, so it waits for the next start.
        if (playing) {
            applySpeed();
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public float getVolume() {
        return volume;
    }

    /** progress 0 to 100. */
    public void setMusicVolume(int progress) {
        musicVolume = progress / 100f;
        updateMusic();
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    /** The music to play along, or null for none. */
    public void setAudio(AudioCutterBean audio) {
        releaseMusic();
        this.audio = audio;
        prepareAudio();
    }

    /** Loads the music again and lines it up with the video without restarting the video. */
    public void prepareAudio() {
        releaseMusic();
        if (audio == null || released) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        musicPlayer = player;
        try {
            player.setDataSource(audio.getPath());
            player.setOnPreparedListener(p -> {
                if (p == musicPlayer) {
                    musicPrepared = true;
                    syncMusic();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releaseMusic();
        }
    }

    private int musicStart() {
        return audio.getStartTime();
    }

    private int musicEnd() {
        int duration = musicPlayer.getDuration();
        return duration > 0 ? Math.min(audio.getEndTime(), duration) : audio.getEndTime();
    }

    /**
     * The music cut loops along the video range: at range position p it plays at
     * start + p mod (end - start).
     */
    private void syncMusic() {
        if (musicPlayer == null || !musicPrepared) {
            return;
        }
        try {
            int length = Math.max(1, musicEnd() - musicStart());
            long offset = Math.max(0, position - rangeStart()) % length;
            musicPlayer.seekTo((int) (musicStart() + offset));
            if (playing) {
                musicPlayer.start();
            } else if (musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        updateMusic();
    }

    private void updateMusic() {
        if (musicPlayer == null || !musicPrepared) {
            return;
        }
        try {
            int at = musicPlayer.getCurrentPosition();
            if (at >= musicEnd()) {
                musicPlayer.seekTo(musicStart());
                at = musicStart();
            }
            float level = VolumeCalculator.calculate(at, musicStart(), musicEnd(), audio.getFadeInMs(), audio.getFadeOutMs()) * musicVolume;
            musicPlayer.setVolume(level, level);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void pauseMusic() {
        if (musicPlayer != null && musicPrepared) {
            try {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void addListener(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeListener(Callback callback) {
        callbacks.remove(callback);
    }

    public void setCaptureCallback(VideoRenderer2.BitmapListener callback) {
        if (controller != null) {
            controller.setRenderCallback(callback);
        }
    }

    /** While a pan or pinch is on the preview, a tap does not toggle playback. */
    public void setGestureActive(boolean active) {
        gestureActive = active;
    }

    /** In text mode the end of the range pauses instead of looping, and taps are the text's. */
    public void setTextMode(boolean textMode) {
        this.textMode = textMode;
    }

    public void setControlsHidden(boolean hidden) {
        controlsHidden = hidden;
        updateControls();
    }

    public void setProgressInterval(int interval) {
        progressInterval = interval;
    }

    public void setSeekEnabled(boolean enabled) {
        seekEnabled = enabled;
    }

    private void updateControls() {
        int visibility = playing || controlsHidden ? View.GONE : View.VISIBLE;
        if (playButton != null) {
            playButton.setVisibility(visibility);
        }
        if (replayButton != null) {
            replayButton.setVisibility(visibility);
        }
    }

    public void onResume() {
        if (controller != null) {
            controller.resume();
        }
    }

    public void onPause() {
        pause();
        if (controller != null) {
            controller.pause();
        }
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        releaseVideo();
        releaseMusic();
        if (surfaceView != null && controller != null) {
            // The renderer frees its GL objects on the GL thread.
            surfaceView.queueEvent(controller::requestRender);
        }
    }

    private void releaseVideo() {
        prepared = false;
        handler.removeCallbacks(tick);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignore) {
            }
            mediaPlayer = null;
        }
    }

    private void releaseMusic() {
        musicPrepared = false;
        if (musicPlayer != null) {
            try {
                musicPlayer.release();
            } catch (Exception ignore) {
            }
            musicPlayer = null;
        }
    }

    /** Called on the GL thread with the Surface of the video texture. */
    @Override
    public void setSurface(Surface surface) {
        handler.post(() -> {
            this.surface = surface;
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        });
    }

    @Override
    public void onRenderSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onSizeChanged(width, height);
        }
    }
}
