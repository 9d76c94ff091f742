/*
 * A bottom panel that edits a copy of one music item and reports it to the callback. The
 * constructor binds the views and listeners, and show() creates the preview player on first use
 * and restarts it afterwards. Ranges can only be set once onProgress has learned the music's
 * duration, which then places the seek bar from the copy's start and end. Dragging pauses the
 * preview and lifting resumes or restarts it; dismissing pauses it and release() frees it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.torsavia.glitchvideo.EditActivity;
import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.widget.AudioCutSeekBar;
import com.torsavia.glitchvideo.edit.widget.BottomPanelDialog;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The music cutter panel of the editor: the chosen music's waveform with the range to use, fade
 * in and out, and a preview that plays the range. Done hands the cut music to the callback,
 * delete hands it null.
 */
public class AudioCutterTask extends BottomPanelDialog implements AudioCutterPlayer.PlaybackCallback,
        RangeSeekBarView.OnRangeChangeListener, WaveformCache.Listener, View.OnClickListener,
        DialogInterface.OnDismissListener {

    public interface Callback {
        void onCutFinished(AudioCutterBean cutter);
    }

    /**
     * Length of the fade in or out once it is switched on.
     */
    static final int FADE_MS = 3000;

    private final Callback callback;
    /**
     * Caps the range end when the stored end lies past the music's length; it uses the same unit
     * as the cutter's times.
     */
    private final long videoDuration;
    private final AudioCutterBean cutter;
    /**
     * Null until the first show, and null again after release.
     */
    private AudioCutterPlayer player;
    private final AudioCutSeekBar seekBar;
    private final TextView startText;
    private final TextView endText;
    private final CheckedTextView fadeInView;
    private final CheckedTextView fadeOutView;
    /**
     * 0 until the player reports a positive length; every fraction is taken of it.
     */
    private int duration;

    /**
     * Works on a copy of the music, so nothing changes until done. A range never cut yet is as
     * long as the video, from the music's start time.
     */
    public AudioCutterTask(EditActivity activity, long videoDuration, AudioCutterBean music, Callback callback,
                           SourceRecord record) {
        super(activity, activity.findViewById(R.id.audio_cut_panel));
        this.callback = callback;
        this.videoDuration = videoDuration;
        cutter = music.copy();
        ((TextView) activity.findViewById(R.id.audio_cut_title)).setText(record != null ? record.title
                : FileUtils.getFileName(cutter.getPath()));
        startText = activity.findViewById(R.id.audio_cut_start);
        endText = activity.findViewById(R.id.audio_cut_end);
        seekBar = activity.findViewById(R.id.audio_cut_bar);
        seekBar.setAudioPath(cutter.getPath());
        seekBar.setOnRangeChangeListener(this);
        fadeInView = activity.findViewById(R.id.audio_fade_in);
        fadeOutView = activity.findViewById(R.id.audio_fade_out);
        // The checked state mirrors whether a fade length is stored.
        fadeInView.setChecked(cutter.getFadeInMs() > 0);
        fadeOutView.setChecked(cutter.getFadeOutMs() > 0);
        fadeInView.setOnClickListener(this);
        fadeOutView.setOnClickListener(this);
        activity.findViewById(R.id.audio_cut_done).setOnClickListener(this);
        activity.findViewById(R.id.audio_cut_delete).setOnClickListener(this);
        setOnDismissListener(this);
        WaveformCache.getInstance().setListener(this);
    }

    @Override
    public void show() {
        super.show();
        if (player == null) {
            // The player gets the same copy that the panel edits.
            player = new AudioCutterPlayer(cutter);
            player.setCallback(this);
        } else {
            player.restart();
        }
    }

    /**
     * The preview reports its position here, the first time (0) once it is prepared.
     */
    public void onProgress(int position) {
        // Runs only once, because later calls find duration already positive.
        if (duration <= 0 && player != null) {
            duration = player.getDuration();
            if (duration <= 0) {
                // Without a length no fraction can be computed, so the seek bar is left as it is.
                return;
            }
            // The export reads the music's length as loopCount, to trim and loop it.
            cutter.setLoopCount(duration);
            if (cutter.getEndTime() > duration) {
                // E.g. length 180000, start 0, stored end 200000 and video 30000: the end becomes
                // 30000 and the right handle sits at 1/6.
                cutter.setEndTime((int) Math.min(duration, cutter.getStartTime() + videoDuration));
            }
            seekBar.setLeftProgress(cutter.getStartTime() / (float) duration);
            seekBar.setRightProgress(cutter.getEndTime() / (float) duration);
            updateTimes();
        }
        seekBar.setPosition(position / (float) duration);
    }

    public void onWaveformLoaded(String path) {
        seekBar.postInvalidate();
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBarView view, int mode) {
        // The preview pauses while a handle is dragged and resumes or restarts when it is lifted.
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Mode 1 moves the start, 2 the end, 3 the play position inside the range.
     */
    @Override
    public void onRangeChanged(RangeSeekBarView view, int mode, float fraction, float positionX) {
        // Fractions mean nothing before the length is known.
        if (player == null || duration <= 0) {
            return;
        }
        // E.g. a fraction of 0.25 of 180000 gives 45000.
        int time = Math.round(fraction * duration);
        if (mode == 1) {
            player.updateCutterStart(time);
        } else if (mode == 2) {
            player.updateCutterEnd(time);
        } else if (mode == 3) {
            player.seekTo(time, false);
        }
        seekBar.setPosition(fraction);
        // The labels read the cutter after the player has been updated.
        updateTimes();
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBarView view, int mode) {
        if (player == null) {
            return;
        }
        // Dragging the play mark resumes from the new spot and checks the range bounds again,
        // while a moved start or end restarts the preview.
        if (mode == 3) {
            player.resume();
            player.checkPlaybackBounds();
        } else {
            player.restart();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audio_fade_in) {
            fadeInView.toggle();
            // Toggling first means the stored length follows the new state: 3000 when checked, 0
            // when not.
            cutter.setFadeInMs(fadeInView.isChecked() ? FADE_MS : 0);
        } else if (id == R.id.audio_fade_out) {
            fadeOutView.toggle();
            cutter.setFadeOutMs(fadeOutView.isChecked() ? FADE_MS : 0);
        } else if (id == R.id.audio_cut_done) {
            // Hiding comes first; done passes the edited copy and delete passes null.
            hide();
            callback.onCutFinished(cutter);
        } else if (id == R.id.audio_cut_delete) {
            hide();
            callback.onCutFinished(null);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only pauses; the player survives until release().
        pause();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Setting it to null lets a later show() build a new player.
            player = null;
        }
        // Detaches the panel from the seek bar, so drags no longer reach it.
        seekBar.setOnRangeChangeListener(null);
    }

    private void updateTimes() {
        startText.setText(DimensionUtils.formatTime(cutter.getStartTime(), true));
        endText.setText(DimensionUtils.formatTime(cutter.getEndTime(), true));
    }
}
