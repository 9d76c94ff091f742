/*
 * Turns a StartPointSeekBar value into a zoom scale for the cut video and stores it in both the
 * editor and the bean. Negative values zoom out linearly, and positive values zoom in faster when
 * the frame has more room to fill.
 */
package com.torsavia.glitchvideo;

import com.jalralin.collagemaker.widget.StartPointSeekBar;

import java.util.Locale;

class CutStartPointListener implements StartPointSeekBar.OnSeekBarChangeListener {
  final CutActivity activity;

  CutStartPointListener(CutActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onValueChanged(StartPointSeekBar StartPointseekBar, double progress, boolean fromUser) {
    // Values between -1 and 0 are shown as 0 so that %.0f never prints "-0". The leading spaces
    // pad the label.
    String text = "  " + String.format(Locale.ENGLISH, "%.0f", new Object[] { Double.valueOf((progress < 0.0D && progress > -1.0D) ? 0.0D : progress) });
    activity.startPoint.setLabel(text);
    float scale;
    // At or below zero, and when the fitted ratio is at most 1.1, scale is 1 + progress/100, so
    // -50 gives 0.5 and 50 gives 1.5.
    if (progress > 0.0D) {
      float temp;
      float widthRatio = (float) activity.videoBean.getWidth() / activity.videoBean.getHeight();
      if (widthRatio < 1.0F) {
        float imageHeight = activity.videoHeight * widthRatio;
        temp = activity.videoWidth / imageHeight;
        if (temp <= 1.1F) {
           scale = (float) (1.0D + progress / 100.0D);
        } else {
           // Above 1.1 an extra (temp - 1.5)/50 per step is added: with temp 2.0 and progress 50
           // that gives 0.5 + 1.5 = 2.0.
           scale = (float) ((temp - 1.5D) / 50.0D * progress + (progress / 100.0D + 1.0D));
        }
      } else {
        // For wide targets the player height is compared with the height of the width fitted at
        // the target ratio, and that quotient is tested against 1.1 in the same way.
        temp = activity.videoWidth / widthRatio;
        scale = activity.videoHeight / temp;
        if (scale <= 1.1F) {
          scale = (float) (1.0D + progress / 100.0D);
        } else {
          scale = (float) ((scale - 1.5D) / 50.0D * progress + (progress / 100.0D + 1.0D));
        }
      }
    } else {
      scale = (float) (1.0D + progress / 100.0D);
    }
    activity.videoEditor.setScale(scale);
    activity.videoBean.setScale(scale);
  }

  @Override
  public void onStartTracking(StartPointSeekBar seekBar) {}

  @Override
  public void onStopTracking(StartPointSeekBar seekBar) {}
}
