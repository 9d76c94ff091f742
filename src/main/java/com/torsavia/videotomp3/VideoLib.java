/*
 * Loads the ffmpeg and isvideolib native libraries and declares the native entry points for codec
 * runs, media info, silent audio tracks and waveform data. Native code reports progress through
 * onProgressCallback, which divides it by 1000 and passes the whole result to the static
 * progressListener.
 */
package com.torsavia.videotomp3;

import androidx.annotation.Keep;

import com.torsavia.glitchvideo.edit.save.SaveListenerWrapper;

public class VideoLib {

    private static boolean loaded = false;
    public static ProgressListener progressListener;
    /**
     * Checks loaded outside and again inside the lock so only one thread does the loading; on any
     * Throwable loaded stays false, and a later call tries again.
     */
    public static boolean loadLibraries() {
        if (loaded)
            return true;
        synchronized (VideoLib.class) {
            if (loaded)
                return true;
            try {
                System.loadLibrary("ffmpeg");
                System.loadLibrary("isvideolib");
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }

    @Keep
    protected static native void setCancelFlag(int flag);
    @Keep
    public static void onProgressCallback(long progress) {
        if (progressListener == null) {
            return;
        }
        // Integer division truncates, so 2999 gives 2; the listener must be a SaveListenerWrapper,
        // or the cast below throws ClassCastException.
        int seconds = (int) (progress / 1000);
        ((SaveListenerWrapper)progressListener).onVideoProgress(
                seconds);
    }
    @Keep
    protected static native int nativeCodec(String[] param);

    @Keep
    protected static native String nativeGetVideoInfo(String path);

    @Keep
    protected static native String nativeGetAudioInfo(String path);

    @Keep
    protected static native int addEmptyAudio(String videoPath, String outPath);

    @Keep
    protected static native byte[] nativeGenerateWaveformData(String audioFile, int nbSample);

}
