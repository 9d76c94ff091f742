/*
 * Drives camera recording from looper messages: what 1 starts recording through
 * CameraActivity.startRecording, and what 2 refreshes the elapsed-time label and re-posts itself
 * for as long as activity.recording stays true.
 */
package com.torsavia.glitchvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import unnamed.TextureUtils;

class CameraHandler extends Handler {
  final CameraActivity activity;

  CameraHandler(CameraActivity activity, Looper looper) {
    super(looper);
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    if (msg.what == 1) {
      CameraActivity.startRecording(activity);
    } else if (msg.what == 2 && activity.recording) {
      long duration = System.currentTimeMillis() - activity.recordStartTime;
      String timeStr = TextureUtils.formatDuration(duration);
      activity.recordTimeText.setText(timeStr);
      // The delay lands the next tick on the next 100 ms of elapsed time, so at 1234 ms it waits
      // 66 ms and fires at 1300 ms.
      sendEmptyMessageDelayed(msg.what, 100L - duration % 100L);
    }
  }
}
