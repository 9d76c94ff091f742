/*
 * Builds the ExoPlayer renderers for an HLS stream. attach creates a PrepareTask, which loads the
 * manifest once on the listener handler's Looper. When the manifest arrives, the task builds
 * video, audio, text and ID3 renderers that share one load control, bandwidth meter and timestamp
 * adjuster pool, then passes all four to the listener through prepareRenderers. Load errors go to
 * notifyPlayerError instead. cancel only sets a flag, so a result arriving later is dropped rather
 * than the load being stopped.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;

import java.io.IOException;

public class PlayerBuilder implements PlayerController.SourceHandler {

    private final Context context;
    private final String userAgent;
    private final String contentUrl;

    /**
     * Replaced on each attach and nulled by cancel.
     */
    private PrepareTask builder;

    public PlayerBuilder(Context context, String userAgent, String contentUrl) {
        this.context = context;
        this.userAgent = userAgent;
        this.contentUrl = contentUrl;
    }

    @Override
    public void attach(PlayerController listener) {
        builder = new PrepareTask(context, userAgent, contentUrl, listener);
        builder.start();
    }

    @Override
    public void cancel() {
        // Calling this before attach or a second time does nothing.
        if (builder != null) {
            builder.cancel2();
            builder = null;
        }
    }

    private static final class PrepareTask implements ManifestFetcher.ManifestCallback {

        private final Context context;
        private final String userAgent;
        private final PlayerController listener;
        private final ManifestFetcher<Manifest> manifestFetcher;

        /**
         * Checked first by both manifest callbacks, so nothing reaches the listener once cancel2
         * has run.
         */
        private boolean canceled;

        public PrepareTask(Context context, String userAgent, String url, PlayerController listener) {
            this.context = context;
            this.userAgent = userAgent;
            this.listener = listener;
            ManifestParser parser = new ManifestParser();
            // The manifest source is built with a null bandwidth meter, unlike the media sources
            // below.
            DataSourceFactory manifestDataSourceFactory = new DataSourceFactory(context, null, userAgent, false);
            manifestFetcher = new ManifestFetcher<>(url, manifestDataSourceFactory, parser);
        }

        public void start() {
            // Both callbacks are delivered on the listener handler's Looper, the same one passed
            // to the renderers.
            manifestFetcher.singleLoad(listener.getHandler().getLooper(), this);
        }

        public void cancel2() {
            canceled = true;
        }

        // ManifestFetcher.ManifestCallback implementation

        @Override
        public void onSingleManifest(Object result) {
            // The cast runs before the cancel check, so the result must be a Manifest even when
            // canceled.
            Manifest manifest = (Manifest) result;
            if (canceled) {
                return;
            }

            Handler handler = listener.getHandler();
            // One load control is shared by every sample source, so their buffering is coordinated
            // together.
            DefaultLoadControl loadControl = new DefaultLoadControl(new BufferAllocator(65536));
            BandwidthMeter bandwidthMeter = new BandwidthMeter(null, null);
            TimestampAdjusterPool timestampAdjusterPool = new TimestampAdjusterPool();

            boolean haveSubtitles = false;
            boolean haveAudios = false;
            // Only a master playlist can list separate audio or subtitle renditions; any other
            // manifest leaves both flags false.
            if (manifest instanceof MasterPlaylist) {
                MasterPlaylist playlist = (MasterPlaylist) manifest;
                haveSubtitles = !playlist.subtitles.isEmpty();
                haveAudios = !playlist.audios.isEmpty();
            }

            // Build the video/id3 renderers.
            DataSourceFactory videoDataSourceFactory = new DataSourceFactory(context, bandwidthMeter, userAgent, false);
            ChunkSource videoChunkSource = new ChunkSource(true, videoDataSourceFactory, manifest,
                    ChunkHelper.getVideoFormats(context), bandwidthMeter, timestampAdjusterPool);
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl,
                    16646144, handler, listener, 0);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource,
                    MediaCodecSelector.DEFAULT, 1, 5000L, handler, listener, 50);
            // ID3 metadata is read from the video sample source.
            MetadataTrackRenderer id3Renderer = new MetadataTrackRenderer<>(videoSampleSource,
                    new Id3Parser(), listener, handler.getLooper());

            // Build the audio renderer.
            MediaCodecAudioTrackRenderer audioRenderer;
            if (haveAudios) {
                DataSourceFactory audioDataSourceFactory = new DataSourceFactory(context, bandwidthMeter, userAgent, false);
                ChunkSource audioChunkSource = new ChunkSource(false, audioDataSourceFactory, manifest,
                        ChunkHelper.getAudioFormats(), bandwidthMeter, timestampAdjusterPool);
                HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl,
                        3538944, handler, listener, 1);
                // With separate audio renditions, the renderer is given both the video and the
                // audio sample sources.
                audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[]{videoSampleSource, audioSampleSource},
                        MediaCodecSelector.DEFAULT, null, true, listener.getHandler(), listener,
                        AudioCapabilitiesHelper.get(context),
                        AudioManager.STREAM_MUSIC);
            } else {
                // Without them, audio is decoded from the video sample source alone.
                audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource, MediaCodecSelector.DEFAULT, null, true,
                        listener.getHandler(), listener, AudioCapabilitiesHelper.get(context),
                        AudioManager.STREAM_MUSIC);
            }

            // Build the text renderer.
            SampleSourceTrackRenderer textRenderer;
            if (haveSubtitles) {
                DataSourceFactory textDataSourceFactory = new DataSourceFactory(context, bandwidthMeter, userAgent, false);
                ChunkSource textChunkSource = new ChunkSource(false, textDataSourceFactory, manifest,
                        ChunkHelper.getTextFormats(), bandwidthMeter, timestampAdjusterPool);
                HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl,
                        131072, handler, listener, 2);
                textRenderer = new TextTrackRenderer(textSampleSource, listener,
                        handler.getLooper());
            } else {
                // Without subtitle renditions, captions come from the video sample source instead.
                textRenderer = new CaptionTrackRenderer(videoSampleSource, listener, handler.getLooper());
            }

            // Invoke the callback.
            TrackRenderer[] renderers = new TrackRenderer[4];
            // The fixed order is video, audio, text and ID3 at indexes 0 to 3.
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            renderers[3] = id3Renderer;
            listener.prepareRenderers(renderers, bandwidthMeter);
        }

        @Override
        public void onSingleManifestError(IOException e) {
            // A load error after cancel is dropped without telling the listener.
            if (canceled) {
                return;
            }

            listener.notifyPlayerError(e);
        }
    }
}
