/*
 * Builds the playback pipeline for one URI and hands it to the player. One allocator, bandwidth
 * meter and sample source are shared by the video, audio and text renderers. All events are posted
 * to the player's handler with the player as listener. The renderers and meter are then passed to
 * prepareRenderers in a single synchronous call.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

public class ExoPlayerBuilder implements PlayerController.SourceHandler {
    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ExoPlayerBuilder(Context context, String userAgent, Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }


    @Override
    public void attach(PlayerController player) {
        // Buffer memory is allocated in 65536-byte segments.
        BufferAllocator allocator = new BufferAllocator(65536);
        Handler eventHandler = player.getHandler();
        // The same meter is given to the data source factory and to the player, so reads made by
        // the source feed the estimate the player receives.
        DefaultBandwidthEstimator bandwidthMeter = new DefaultBandwidthEstimator(eventHandler, null);
        DataSourceFactory dataSourceFactory
                = new DataSourceFactory(context, bandwidthMeter,
                userAgent, false);
        // A single sample source is shared, so all three renderers read tracks from the same
        // stream.
        UriSampleSource sampleSource =
                new UriSampleSource(uri, dataSourceFactory, allocator, 16777216, eventHandler,
                        player, 0);
        // Arguments are video scaling mode 1, a 5000 ms allowed joining time, and reporting after
        // 50 dropped frames.
        com.google.android.exoplayer.MediaCodecVideoTrackRenderer videoRenderer = new com.google.android.exoplayer.MediaCodecVideoTrackRenderer(context, sampleSource,
                com.google.android.exoplayer.MediaCodecSelector.DEFAULT, 1,
                5000, eventHandler, player, 50);
        com.google.android.exoplayer.MediaCodecAudioTrackRenderer audioRenderer = new com.google.android.exoplayer.MediaCodecAudioTrackRenderer(sampleSource, com.google.android.exoplayer.MediaCodecSelector.DEFAULT, null, true,
                eventHandler, player, AudioSupport.getCapabilities(context), 3);
        com.google.android.exoplayer.text.TextTrackRenderer textRenderer = new com.google.android.exoplayer.text.TextTrackRenderer(sampleSource, player
                , eventHandler.getLooper());
        // Build the renderers.
        com.google.android.exoplayer.TrackRenderer[] renderers = new com.google.android.exoplayer.TrackRenderer[4];
        // Slots 0 to 2 hold video, audio and text; slot 3 is not assigned.
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        // Invoke the callback.
        player.prepareRenderers(renderers, bandwidthMeter);
    }

    /**
     * Nothing to cancel, because attach builds everything synchronously.
     */
    @Override
    public void cancel() {

    }
}
