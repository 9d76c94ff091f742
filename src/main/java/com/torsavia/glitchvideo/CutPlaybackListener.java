/*
 * Connects VideoPlayer callbacks to CutActivity. Progress moves the trim controller and the time
 * label, prepare and size events pass the video dimensions on, and an error leaves the screen.
 */
package com.torsavia.glitchvideo;

import unnamed.VideoPlayer;
import unnamed.TextureUtils;

class CutPlaybackListener implements VideoPlayer.Listener {
  final CutActivity activity;

  CutPlaybackListener(CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgress(long Duration) {
    // The trim controller can still be null when progress first arrives, so only the label is
    // updated until it exists.
    if (activity.trimController != null)
      activity.trimController.seekTo(Duration);
    String formatTime = TextureUtils.formatTime(Duration, true);
    activity.timeLabel.setText(formatTime);
    }

  @Override
  public void onPrepared(int width, int height) {
    CutActivity.onVideoPrepared(activity, width, height);
  }

  @Override
  public void onError() {
    // Any playback error ends the cut screen; there is no retry.
    activity.goBack();
  }

  @Override
  public void onSizeChanged(int videoWidth, int videoHeight) {
    activity.videoWidth = videoWidth;
    activity.videoHeight = videoHeight;
  }

  @Override
  public void onPlayEnd() {}
}
