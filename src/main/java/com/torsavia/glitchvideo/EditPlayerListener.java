/*
 * Keeps the player in step with an effect animation: progress seeks within the selected range, and
 * the end resumes playback.
 */
package com.torsavia.glitchvideo;

import com.torsavia.videocore.player.effect.EffectEvents;

class EditPlayerListener implements EffectEvents.Listener {
  final EditActivity editActivity;

  EditPlayerListener(EditActivity editActivity) {
    this.editActivity = editActivity;
  }

  @Override
  public void onProgress(EffectEvents events, float progress) {
    if (editActivity.player != null) {
      // The position is startTimeMs plus progress times durationMs, rounded: a duration of 10000,
      // progress 0.25 and a start of 2000 seek to 4500.
      editActivity.player.seekTo(Math.round(editActivity.durationMs * progress + editActivity.startTimeMs), true);
    }
  }

  @Override
  public void onStart(EffectEvents events) {}

  @Override
  public void onEnd(EffectEvents events) {
    if (editActivity.player != null) {
      editActivity.player.resume();
    }
  }
}
