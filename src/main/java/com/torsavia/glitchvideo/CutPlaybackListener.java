package com.torsavia.glitchvideo;

import unnamed.VideoPlayer;
import unnamed.TextureUtils;

class CutPlaybackListener implements VideoPlayer.PlaybackListener {
  final CutActivity activity;

  CutPlaybackListener(CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgress(long Duration) {
    if (activity.trimController != null)
      activity.trimController.setProgress(Duration);
    String formatTime = TextureUtils.formatTime(Duration, true);
    activity.timeLabel.setText(formatTime);
    }

  @Override
  public void onTrimChanged(int startTime, int endTime) {
    CutActivity.updateTrimRange(activity, startTime, endTime);
  }

  @Override
  public void onEnd() {
    activity.goBack();
  }

  @Override
  public void onSizeChanged(int videoWidth, int videoHeight) {
    activity.videoWidth = videoWidth;
    activity.videoHeight = videoHeight;
  }

  @Override
  public void onPrepared() {}
}
