/*
 * A playback contract for a cut section of audio. The caller calls init with a context, a cutter
 * bean and a listener, and the listener receives the player through onReady. The player can then
 * be started, paused, seeked, queried and released.
 */
package unnamed;

import android.content.Context;

import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;

public interface AudioPlayer {

  void init(Context context, AudioCutterBean cutterBean,
    PlayerListener playerListener);


  void setVolume(float volume);



  void start();

  void pause();

  boolean isPlaying();

  void seekTo(int position);

  int getDuration();

  long getCurrentPosition();

  void release();

  interface PlayerListener {
    void onReady(AudioPlayer player);
  }
}
