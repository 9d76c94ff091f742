/*
 * Records video by feeding an H.264 MediaCodec through its input Surface, onto which FrameRenderer
 * draws textures. prepareEncoder resets the muxer fields, looks for an AVC encoder that accepts
 * surface input, then configures and starts the codec and notifies the listener. setEglContext
 * passes inputSurface to the renderer, so calling it before prepareEncoder hands over null.
 * release frees the surface and the renderer before the base cleanup runs.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.view.Surface;

import com.torsavia.videocore.filter.BaseFilter;

import java.io.IOException;

public class MediaVideoEncoder extends MediaEncoder {

  private final int width;
  private final int height;

  private Surface inputSurface;

  private FrameRenderer frameRenderer;

  public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoder.Listener listener, final int width,
      final int height, boolean isAudioVideo, boolean isMix, float mVideoScale, float bgVideoSclae,
      boolean open, BaseFilter filter) {
    super(muxer, listener);

    this.width = width;
    this.height = height;
    // The ratio is the larger scale divided by the smaller, so it is at least 1. Scales of 2.0 and
    // 1.0 give 2.0 in either order.
    frameRenderer = FrameRenderer.create("MediaVideoEncoder", isMix, isAudioVideo,
        mVideoScale > bgVideoSclae ? mVideoScale / bgVideoSclae : bgVideoSclae / mVideoScale, width, height,
        open, filter);
  }

  public void renderFrame(int textureID, float[] mvpMatrix, float[] texMatrix, float aspectRatio) {
    // Frames are dropped when the base class reports none available or after release has nulled
    // the renderer.
    if (!super.frameAvailable() || frameRenderer == null) {
      return;
    }

    frameRenderer.draw(textureID, mvpMatrix, texMatrix, aspectRatio);
  }

  @Override
  protected void prepareEncoder() throws IOException {
    trackIndex = -1;
    endOfStream = false;
    muxerStarted = false;

    // Pick the first AVC encoder that supports surface input.
    MediaCodecInfo codecInfo = null;
    MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
    search:
    for (MediaCodecInfo mci : mediaCodecList.getCodecInfos()) {
      if (!mci.isEncoder())
        continue;

      for (String type : mci.getSupportedTypes()) {
        if (type.equalsIgnoreCase("video/avc")) {
          MediaCodecInfo.CodecCapabilities codecCapabilities;
          try {
            // The priority is raised only for the capability query and is set back to
            // NORM_PRIORITY in finally, even if the query throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            codecCapabilities = mci.getCapabilitiesForType("video/avc");
          } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
          }
          int colorFormat = 0;
          for (int candidate : codecCapabilities.colorFormats) {
            if (candidate == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
              colorFormat = candidate;
              break;
            }
          }
          // COLOR_FormatSurface is a positive constant, so a value above zero means the surface
          // format was found.
          if (colorFormat > 0) {
            codecInfo = mci;
            break search;
          }
        }
      }
    }
    // If no encoder matches, the method returns without creating a codec, and inputSurface stays
    // null.
    if (codecInfo == null)
      return;

    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
    format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
        MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    // The bit rate is 7.5 bits per pixel. For example, 1280 × 720 gives 6,912,000 bps.
    format.setInteger(MediaFormat.KEY_BIT_RATE,
        (int) (width * 7.5F * height));
    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    // This asks for a key frame every 3 seconds, which is every 90 frames at 30 fps.
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
        3);

    // codecInfo only decides whether to go on. The encoder itself is chosen by MIME type.
    mediaCodec = MediaCodec.createEncoderByType("video/avc");
    mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

    // MediaCodec requires createInputSurface after configure and before start.
    inputSurface = mediaCodec.createInputSurface();
    mediaCodec.start();
    if (listener != null) {
      // A listener exception is printed and swallowed, so preparation still counts as done.
      try {
        listener.onEncoderStarted(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void release() {
    // Nulling the fields makes a repeated release skip these objects.
    if (inputSurface != null) {
      inputSurface.release();
      inputSurface = null;
    }
    if (frameRenderer != null) {
      frameRenderer.release();
      frameRenderer = null;
    }
    super.release();
  }

  @Override
  protected void signalEndOfStream() {
    try {
      mediaCodec.signalEndOfInputStream();
    } catch (MediaCodec.CodecException e) {
      e.printStackTrace();
    } catch (IllegalStateException ex) {
      ex.printStackTrace();
    }
    // endOfStream is set even when the signal call threw.
    endOfStream = true;
  }

  public void setEglContext(EGLContext shared_context, int tex_id) {
    if (frameRenderer != null) {
      frameRenderer.setEglContext(shared_context, tex_id, inputSurface);
    }
  }
}
