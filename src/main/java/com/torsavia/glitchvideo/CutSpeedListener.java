/*
 * Applies a new playback speed to both the stored video bean and the live player, so the preview
 * and the saved setting stay equal.
 */
package com.torsavia.glitchvideo;

import com.torsavia.glitchvideo.utils.widget.SpeedSeekBar;
import com.torsavia.glitchvideo.utils.widget.StartPointSpeedBar;

class CutSpeedListener implements SpeedSeekBar.OnSpeedChangeListener {
  final CutActivity activity;

  CutSpeedListener(CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onSpeedChanged(float speed) {
    activity.videoBean.setSpeed(speed);
    activity.videoPlayer.setSpeed(speed);
  }

  @Override
  public void onTrackingStarted(StartPointSpeedBar bar) {}

  @Override
  public void onTrackingStopped(StartPointSpeedBar bar) {}
}
