/*
 * Keeps two floating time labels over the handles of a CutTimeController. Touch start shows a
 * label, a move repositions it to follow the handle, and touch end hides it. Type 1 is the first
 * handle and also mirrors its text into the activity's time label; type 2 is the second handle.
 */
package com.torsavia.glitchvideo;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.CutTimeController;

class CutLabelDragListener implements CutTimeController.Listener {
  final CutActivity activity;

  final RelativeLayout.LayoutParams labelParams;

  final int width;

  final int spacing;

  final TextView label;

  final RelativeLayout.LayoutParams secondLabelParams;

  final TextView secondLabel;

  CutLabelDragListener(CutActivity activity, RelativeLayout.LayoutParams labelParams, int width, int spacing, TextView label, RelativeLayout.LayoutParams secondLabelParams, TextView secondLabel) {
    this.activity = activity;
    this.labelParams = labelParams;
    this.width = width;
    this.spacing = spacing;
    this.label = label;
    this.secondLabelParams = secondLabelParams;
    this.secondLabel = secondLabel;
  }

  @Override
  public void onTouchMove(int type, float x) {
    if (type == 1) {
      // This centres the label on the handle using integer halving: with x 300, width 100 and
      // spacing 60 the margin is 300 - 50 - 10 = 240. Math.abs turns a negative result positive
      // instead of clamping it to 0.
      labelParams.leftMargin = Math.abs((int)(x - width / 2 - spacing / 6));
      label.setLayoutParams(labelParams);
      activity.timeLabel.setText(label.getText());
    } else if (type == 2) {
      // The second handle's x is shifted right by spacing before the same centring, so x 300 with
      // the values above gives 300.
      secondLabelParams.leftMargin = Math.abs((int)(x + spacing - width / 2 - spacing / 6));
      secondLabel.setLayoutParams(secondLabelParams);
    }
  }

  @Override
  public void onTouchEnd(int type) {
    if (type == 1) {
      label.setVisibility(View.GONE);
    } else if (type == 2) {
      secondLabel.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTouchStart(int type) {
    if (type == 1) {
      label.setVisibility(View.VISIBLE);
    } else if (type == 2) {
      secondLabel.setVisibility(View.VISIBLE);
    }
  }
}
