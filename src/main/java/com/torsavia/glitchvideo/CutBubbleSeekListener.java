/*
 * Maps a BubbleSeekBar value to a background type and colour on the video bean and editor. When
 * the video is still untransformed, it shrinks the video to 0.8 and clears any label and list
 * selections.
 */
package com.torsavia.glitchvideo;

import com.torsavia.glitchvideo.utils.widget.BubbleSeekBar;

import unnamed.ScaleMode;

class CutBubbleSeekListener implements BubbleSeekBar.OnProgressChangedListener {
  final CutActivity activity;

  CutBubbleSeekListener(CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
    // Every 10 steps of progress select the next type, starting at 1: progress 0–9 gives 1 and
    // progress 25 gives 3.
    int index = progress / 10 + 1;
    activity.videoBean.setBackgroundType(index);
    activity.videoEditor.setColor(index);
    // The video shrinks only when the ratio is the default mode and it is untouched (scale 1, no
    // translation); a user-set scale or offset is kept as it is.
    if (ScaleMode.MODES[activity.videoBean.getRatioIndex()] == ScaleMode.DEFAULT_MODE && activity.videoBean.getScale() == 1.0F && activity.videoBean.getTranslateX() == 0.0F && activity.videoBean.getTranslateY() == 0.0F) {
      activity.videoBean.setScale(0.8F);
      activity.videoEditor.setScale(0.8F);
    }
    activity.videoEditor.setLabel("");
    activity.valueLabel.setText("" + progress);
    // Setting -1 on all three adapters leaves no item in any list shown as selected.
    activity.thirdAdapter.setSelectedPosition(-1);
    activity.firstAdapter.setSelectedPosition(-1);
    activity.secondAdapter.setSelectedPosition(-1);
  }

  @Override
  public void onStartTracking(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {}

  @Override
  public void onStopTracking(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {}
}
