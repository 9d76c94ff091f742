package unnamed;

import android.media.AudioTrack;

/** Releases an {@link AudioTrack} on its own thread. */
class AudioTrackReleaser extends Thread {
  final AudioTrack track;

  AudioTrackReleaser(AudioPlayer2 audioPlayer, AudioTrack audioTrack) {
    track = audioTrack;
  }

  @Override
  public void run() {
    // release() runs on this thread once start() is called, not on the caller's thread.
    track.release();
  }
}
