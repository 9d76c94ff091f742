/*
 * Wraps a player object, keeps a target state next to the player's own state, and broadcasts state
 * changes, errors and video sizes to registered EventListeners. prepare cancels earlier source
 * work, marks the target as preparing, broadcasts that, and then asks the SourceHandler to attach.
 * prepareRenderers fills the renderer slots, passes them to the player and marks the target ready.
 * Most callbacks only forward loading, decoder, audio and bandwidth events to the player or debug
 * listener, cast to PlayerEventLogger. updateState notifies listeners only when the playing flag
 * or the computed state has changed.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerController implements com.google.android.exoplayer.i.c,
        StreamSource.SourceListener,
        ChunkLoader.Listener, MediaLoader.EventListener,
        com.google.android.exoplayer.d0,
        BandwidthTracker.Listener,
        com.google.android.exoplayer.x.d, com.google.android.exoplayer.q.a,
        StreamChunkSource.Listener, LoadListener,
        com.google.android.exoplayer.text.h,
        MetadataTrack.Listener<List<MetadataFrame>>, PlaybackStatsProvider {
    /**
     * getPlaybackState compares the player's own state with these values, so both use one
     * numbering.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 3;

    private final SourceHandler sourceHandler;
    private final Handler handler;
    private final com.google.android.exoplayer.i player;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates over
     * a snapshot.
     */
    private final CopyOnWriteArrayList<EventListener> listeners;
    /**
     * lastState and playing record what updateState last broadcast, which suppresses duplicate
     * notifications.
     */
    private int lastState;
    /**
     * The controller's intended state, which overrides the player's report in getPlaybackState.
     */
    private int targetState;
    private com.google.android.exoplayer.f0 renderer;
    private Surface surface;
    private boolean playing;
    private PlayerListener playerListener;
    private DebugListener debugListener;

    public PlayerController(SourceHandler sourceHandler) {
        this.sourceHandler = sourceHandler;
        player = com.google.android.exoplayer.i.b.a(4, 1000, 5000);
        player.a(this);
        new PlayerMonitor(player);
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        lastState = STATE_IDLE;
        targetState = STATE_IDLE;
        player.a(2, -1);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onLoaded(Object content) {
        List<MetadataFrame> audioSubs = (List<MetadataFrame>) content;
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public long getDuration() {
        return player.getDuration();
    }

    Handler getHandler() {
        return handler;
    }

    public boolean isPlaying() {
        return player.a();
    }

    Looper getLooper() {
        return player.c();
    }

    /**
     * While preparing, the player's report is ignored. Once the target is ready, an idle report
     * still reads as preparing: target 3 with player 1 gives 2. Otherwise the player's value
     * passes through.
     */
    public int getPlaybackState() {
        if (targetState == STATE_PREPARING) {
            return STATE_PREPARING;
        }
        int state = player.getPlaybackState();
        return (targetState == STATE_READY && state == STATE_IDLE)
                ? STATE_PREPARING : state;
    }

    /**
     * Stops the player only if renderers were handed over before. It clears renderer so setSurface
     * only stores the surface until new renderers arrive, and it broadcasts preparing before
     * attaching the handler.
     */
    public void prepare() {
        if (targetState == STATE_READY) {
            player.stop();
        }
        sourceHandler.cancel();
        renderer = null;
        targetState = STATE_PREPARING;
        updateState();
        sourceHandler.attach(this);
    }

    /**
     * Sets the target to idle without calling updateState, so listeners get no state change from
     * this call.
     */
    public void release2() {
        sourceHandler.cancel();
        targetState = STATE_IDLE;
        surface = null;
        player.release();
    }

    /**
     * If no renderer exists yet, the surface is only stored; prepareRenderers applies it later.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        updateRendererEnabled(false);
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public void setDebugListener(DebugListener listener) {
        this.debugListener = listener;
    }

    /**
     * Tells the player listener and every event listener, then sets the target to idle and
     * rebroadcasts the state.
     */
    void notifyPlayerError(Exception e) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onRenderersError(e);
        }
        for (EventListener listener : listeners) {
            listener.onPlayerError(e);
        }
        targetState = STATE_IDLE;
        updateState();
    }

    /**
     * Slot 0 becomes the renderer that receives the surface. The surface is applied before the
     * renderers reach the player, and the target becomes ready without calling updateState.
     */
    void prepareRenderers(com.google.android.exoplayer.f0[] renderers, BandwidthTracker bandwidthMeter) {
        // The fixed bound of 4 means the array needs at least four entries, or an index exception
        // is thrown.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                // Fill empty renderer slots.
                renderers[i] = new com.google.android.exoplayer.g();
            }
        }
        // Complete preparation.
        this.renderer = renderers[0];
        com.google.android.exoplayer.c videoFormat = null;
        if (renderer instanceof com.google.android.exoplayer.v) {
            videoFormat = ((com.google.android.exoplayer.v) renderer).i;
        } else if (renderers[1] instanceof com.google.android.exoplayer.v) {
            videoFormat = ((com.google.android.exoplayer.v) renderers[1]).i;
        }
        updateRendererEnabled(false);
        player.a(renderers);
        targetState = STATE_READY;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        if (debugListener != null) {
            ((PlayerEventLogger) debugListener).onDecoderCreated(decoderName, initializedTimestampMs, initializationDurationMs);
        }
    }

    @Override
    public void a(List<com.google.android.exoplayer.text.b> cueList) {}

    @Override
    public void onDroppedFrames(int count, long elapsed, long l) {
        if (debugListener != null) {
            ((PlayerEventLogger) debugListener).onDroppedFrames(count, elapsed, l);
        }
    }

    @Override
    public void h() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.a(playWhenReady);
    }

    @Override
    public void i() {
    }

    @Override
    public void a(Surface surface) {}

    /**
     * Does nothing before renderers are prepared or after prepare cleared them. The flag picks the
     * player's a or b call, and every call here passes false.
     */
    private void updateRendererEnabled(boolean releasing) {
        if (renderer == null) {
            return;
        }
        if (releasing) {
            player.a(renderer, 1, surface);
        } else {
            player.b(renderer, 1, surface);
        }
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public int getBufferedPosition() {
        return player.b();
    }

    /**
     * Player state callback; updateState decides whether anything is broadcast.
     */
    @Override
    public void a(boolean playWhenReady, int playerState) {
        updateState();
    }

    /**
     * Sets the target to idle and notifies listeners, but does not call updateState.
     */
    @Override
    public void a(com.google.android.exoplayer.h error) {
        targetState = STATE_IDLE;
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (EventListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void a(int decoderType, long elapsedRealtimeMs) {
        if (debugListener != null) {
            ((PlayerEventLogger) debugListener).onDecoderInitialized(decoderType, elapsedRealtimeMs);
        }
    }

    /**
     * Type 0 is logged as a video format change and 1 as an audio one. Other types are dropped,
     * and so is every event when no debug listener is set.
     */
    @Override
    public void onChunkEvent(int eventType, TrackKey trackKey, int trackType, long chunkStartTime) {
        if (debugListener == null) return;

        if (eventType == 0) {
            ((PlayerEventLogger) debugListener).onVideoFormatChanged(trackKey, trackType, chunkStartTime);
        }
        else if (eventType == 1) {
            ((PlayerEventLogger) debugListener).onAudioFormatChanged(trackKey, trackType, chunkStartTime);
        }
    }

    /**
     * Uses getPlaybackState, with its target overrides, so prepare from idle broadcasts state 2
     * against lastState 1 even if the player itself has not changed.
     */
    private void updateState() {
        boolean playing = player.a();
        int state = getPlaybackState();
        if (this.playing != playing || this.lastState != state) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playing, state);
            }
            this.playing = playing;
            this.lastState = state;
        }
    }

    /**
     * Only the player listener hears this; unlike notifyPlayerError, event listeners and target
     * state stay untouched.
     */
    @Override
    public void onPlayerError(Exception e) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onPlayerError(e);
        }
    }

    @Override
    public void a(AudioSink.InitializationError info) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onAudioSinkInitializationError(info);
        }
    }

    @Override
    public void a(com.google.android.exoplayer.v.a d) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onDecoderInitializationError(d);
        }
    }

    @Override
    public void a(AudioSink.WriteError d) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onAudioSinkWriteError(d);
        }
    }

    @Override
    public void a(int elapsedMs, long bytes, long bitrateEstimate) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onBandwidthSample(elapsedMs, bytes, bitrateEstimate);
        }
    }



    @Override
    public void a(MediaCodec.CryptoException e) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onCryptoError(e);
        }
    }

    /**
     * Load errors go only to the player listener; ErrorNotifier calls this with the loader's
     * source id.
     */
    @Override
    public void onLoadError(int sourceId, IOException e) {
        if (playerListener != null) {
            ((PlayerEventLogger) playerListener).onLoadError(sourceId, e);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int formatId, TrackKey trackKey,
                                long mediaStartTimeMs, long mediaEndTimeMs) {
        if (debugListener != null) {
            ((PlayerEventLogger) debugListener).onLoadCompleted(sourceId, bytesLoaded, type, formatId, trackKey, mediaStartTimeMs, mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadProgress(int sourceId, long bytesLoaded, int type, int formatId, TrackKey trackKey,
                               long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long totalBytes) {
        if (debugListener != null) {
            ((PlayerEventLogger) debugListener).onLoadProgress(sourceId, bytesLoaded, type, formatId, trackKey, mediaStartTimeMs,
                    mediaEndTimeMs, elapsedRealtimeMs, totalBytes);
        }
    }

    /**
     * These and PlayerListener declare nothing, yet the callbacks cast the stored listener to
     * PlayerEventLogger, so a listener of any other type causes a ClassCastException.
     */
    public interface DebugListener {
    }

    public interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayerError(Exception error);
        void onVideoSizeChanged(int width, int height,
                                              int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface PlayerListener {
    }

    /**
     * attach receives this controller during prepare, after cancel has run; release2 also calls
     * cancel.
     */
    public interface SourceHandler {
        void attach(PlayerController player);
        void cancel();
    }

}
