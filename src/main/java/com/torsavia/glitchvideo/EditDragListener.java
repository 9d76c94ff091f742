/*
 * Reacts to a DragFrame drag that can apply or clear a glitch. On show it works out a drag
 * threshold once from the usable screen height and caches it in offset[0], an array shared with
 * the caller. Drag up and down swap the container colour and tip text depending on clearSelected.
 * Release hides the container, resets the cache and may apply the last glitch.
 */
package com.torsavia.glitchvideo;

import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import androidx.core.app.c;

import com.torsavia.glitchvideo.utils.widget.DragFrame;

import unnamed.SystemUtils;
import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

class EditDragListener implements DragFrame.OnDragListener {
  final EditActivity editActivity;

  final View view;

  final int[] offset;

  EditDragListener(EditActivity editActivity, View view, int[] offset) {
    this.editActivity = editActivity;
    this.view = view;
    this.offset = offset;
  }

  @Override
  public void onRelease(boolean hide) {
    editActivity.dragContainer.setVisibility(View.GONE);
    // Resetting to 0 makes the next onShow compute the threshold again, for example after a
    // rotation or a change in the navigation bar.
    offset[0] = 0;
    // A hiding release asks first through a dialog when there is history to undo; with no history
    // it applies lastGlitch to the whole video at once.
    if (hide && editActivity.effectHistory.canUndo()) {
      editActivity.showApplyGlitchDialog();
    } else if (hide) {
      editActivity.applyGlitchToWholeVideo(editActivity.lastGlitch);
    }
  }

  @Override
  public void onShow() {
    view.setVisibility(View.VISIBLE);
    // offset[0] works as a "not computed yet" marker, so the display queries run only once per
    // show/release cycle.
    if (offset[0] == 0) {
      int height;
      if (!SystemUtils.isEmui()) {
        if (TextureUtils.supportsNavigationBar()) {
          // Compare real and usable display size to detect space taken by a navigation bar
          Display defaultDisplay = editActivity.getWindowManager().getDefaultDisplay();
          DisplayMetrics realMetrics = new DisplayMetrics();
          int sdkInt = Build.VERSION.SDK_INT;
          defaultDisplay.getRealMetrics(realMetrics);
          int realHeight = realMetrics.heightPixels;
          int realWidth = realMetrics.widthPixels;
          DisplayMetrics metrics = new DisplayMetrics();
          defaultDisplay.getMetrics(metrics);
          // Any difference between the real and the usable width or height means system bars take
          // up space; the navigation bar is subtracted only if checkNavigationBar also agrees.
          boolean hasNavigationSpace = realWidth - metrics.widthPixels > 0 || realHeight - metrics.heightPixels > 0;
          if (hasNavigationSpace && TextureUtils.checkNavigationBar(editActivity)) {
            height = TextureUtils.getScreenHeight(editActivity) - TextureUtils.getNavigationBarHeight();
          } else {
            height = TextureUtils.getScreenHeight(editActivity);
          }
        } else {
          height = TextureUtils.getScreenHeight(editActivity);
        }
      } else {
        // On EMUI the check runs the other way: the navigation bar height is subtracted only when
        // checkNavigationBar returns false.
        if (!TextureUtils.supportsNavigationBar()) {
          height = TextureUtils.getScreenHeight(editActivity);
        } else if (TextureUtils.checkNavigationBar(editActivity)) {
          height = TextureUtils.getScreenHeight(editActivity);
        } else {
          height = TextureUtils.getScreenHeight(editActivity) - TextureUtils.getNavigationBarHeight();
        }
      }
      // The threshold sits 76 dp above the bottom of the usable height; with a height of 2000 px
      // at density 3 it becomes 2000 - 228 = 1772.
      offset[0] = height - TextureUtils.dpToPx(editActivity, 76.0F);
      editActivity.dragFrame.setDragThresholdY(offset[0]);
    }
  }

  @Override
  public void onDragUp(float ratio) {
    // Clearing animating lets the next onDragDown call c.a once more.
    editActivity.animating = false;
    if (editActivity.clearSelected) {
      editActivity.dragContainer.setBackgroundColor(editActivity.getResources().getColor(R.color.d9));
      editActivity.tipTextView.setText(editActivity.getString(R.string.th));
    } else {
      editActivity.dragContainer.setBackgroundColor(editActivity.getResources().getColor(R.color.d6));
      editActivity.tipTextView.setText(editActivity.getString(R.string.tg));
    }
  }

  @Override
  public void onDragDown(float ratio) {
    if (editActivity.clearSelected) {
      editActivity.tipTextView.setText(editActivity.getString(R.string.tf));
      editActivity.dragContainer.setBackgroundColor(editActivity.getResources().getColor(R.color.d_));
    } else {
      editActivity.tipTextView.setText(editActivity.getString(R.string.te));
      // When not clearing, the container takes the colour of the glitch that will be applied.
      editActivity.dragContainer.setBackgroundColor(editActivity.lastGlitch.color);
    }
    // The animating flag limits c.a to the first onDragDown after each onDragUp, not once for
    // every move event.
    if (!editActivity.animating) {
      c.a(editActivity, 50L);
      editActivity.animating = true;
    }
  }

  @Override
  public void onTouchDown() {}
}
