/*
 * Stops one running export. The first cancel marks it, cancels the ExportTask if the weak
 * reference still reaches it, and asks FfmpegAudioMixer to cancel, printing any exception.
 */
package com.torsavia.glitchvideo.edit.save;

import java.lang.ref.WeakReference;

import unnamed.FfmpegAudioMixer;
import unnamed.ExportTask;

public class SaveCanceller {
    private boolean cancelled = false;
    private WeakReference<ExportTask> listenerRef;

    public SaveCanceller(ExportTask listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        ExportTask listener = listenerRef.get();
        if (listener != null) {
            listener.cancel();
        }
        try {
            FfmpegAudioMixer.requestCancel();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Clears the mixer's cancel flag, but only when this canceller requested the cancel earlier.
     */
    public void resume() {
        if (cancelled) {
            FfmpegAudioMixer.clearCancelFlag();
        }
    }
}
