/*
 * Runs off the main thread and checks that every input path has a video track that a decoder can
 * be configured for. At the first file that fails, it posts a toast and goBack to the main thread
 * and stops checking.
 */
package com.torsavia.glitchvideo;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.jalralin.collagemaker.CollageMakerApplication;

import unnamed.ToastUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

class VideoTrackChecker extends Thread {
  final CutActivity cutActivity;

  VideoTrackChecker(CutActivity cutActivity) {
    this.cutActivity = cutActivity;
  }

  @Override
  public void run() {
    // Paths are checked in order, and each gets a fresh extractor and codec.
    for (String path : this.cutActivity.inputPaths) {
      MediaCodec mediaCodec = null;
      MediaExtractor mediaExtractor = null;
      boolean hasVideo = false;
      try {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(path);
        int trackCount = mediaExtractor.getTrackCount();
        for (int track = 0; track < trackCount; track++) {
          MediaFormat mediaFormat = mediaExtractor.getTrackFormat(track);
          String mime = mediaFormat.getString("mime");
          // Only the first track whose mime starts with "video" is tried. Creating and configuring
          // a decoder without a surface shows the device can decode it, and an exception there
          // leaves hasVideo false.
          if (mime != null && mime.startsWith("video")) {
            mediaCodec = MediaCodec.createDecoderByType(mime);
            mediaCodec.configure(mediaFormat, null, null, 0);
            hasVideo = true;
            break;
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      } finally {
        // Codec and extractor are released on every path, and errors while releasing are ignored
        // so they cannot hide the result.
        if (mediaCodec != null) {
          try {
            mediaCodec.release();
          } catch (Exception exception) {
          }
        }
        if (mediaExtractor != null) {
          try {
            mediaExtractor.release();
          } catch (Exception exception) {
          }
        }
      }
      // A file without a decodable video track ends the check and leaves the screen
      if (!hasVideo) {
        // UI work must run on the main thread, so the toast and navigation are posted to the
        // application's main handler.
        CollageMakerApplication.getMainHandler().post(new Runnable() {
          public void run() {
            // If the activity is already finishing by the time this runs, it is left alone.
            if (cutActivity.isFinishing()) return;

            ToastUtils.show(R.string.ml);
            cutActivity.goBack();
          }
        });
        // Once one file fails, the remaining paths are not checked.
        break;
      }
    }
  }
}
