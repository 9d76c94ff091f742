/*
 * Keeps a trim range in a CutInfo in step with a RangeSeekBarView, three TextViews and a
 * PlaybackHandler. The slider reports touches through start, change and stop callbacks. Type 1
 * moves the start handle, type 3 the playhead, and any other type the end handle. Each callback
 * first forwards to the optional Listener. Playback pauses on touch start, clamped times go to
 * CutInfo and the player while moving, and playback resumes on release. displayMode picks the
 * rounding step and the time format.
 */
package unnamed;

import android.widget.TextView;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.videocore.bean.CutInfo;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class CutTimeController implements RangeSeekBarView.OnRangeChangeListener {


    private Listener listener;
    private CutInfo cutInfo;

    private RangeSeekBarView slider;
    private PlaybackHandler playback;

    private TextView startText;
    private TextView endText;
    private TextView durationText;
    private boolean isRtl;

    private int lastValue;
    private int displayMode = 0;
    /**
     * Smallest allowed gap between start and end, in the same units as the CutInfo times.
     */
    private int minDuration = 1000;

    public CutTimeController(CutInfo cutInfo, RangeSeekBarView slider, PlaybackHandler playback, TextView startText, TextView endText, TextView durationText, int displayMode, Listener listener) {
        this.cutInfo = cutInfo;
        this.slider = slider;
        this.playback = playback;
        this.startText = startText;
        this.endText = endText;
        this.durationText = durationText;
        this.listener = listener;
        this.displayMode = displayMode;

        setTimeText(startText, cutInfo.getStartTime());
        setTimeText(endText, cutInfo.getEndTime());

        slider.setOnRangeChangeListener(this);
        slider.invalidate();

        // The duration label is the formatted cut length followed by a lower-cased string
        // resource.
        durationText.setText(TextureUtils.formatTime(cutInfo.getCutDuration(), displayMode == 0) + " "
                + CollageMakerApplication.getContext().getString(R.string.i4).toLowerCase());

        // Only the right handle is placed here, at the fraction of the total duration where the
        // end lies.
        slider.setRightProgress(cutInfo.getEndTime() / (float) cutInfo.getTotalDuration());
    }

    public void destroy() {
        slider.destroy();
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBarView swipeController, int type) {
        if (listener != null) {
            listener.onTouchEnd(type);
        }
        if (type == 3) {
            // no fraction is known here, so the seek below never runs
            float handleXFraction = Float.NaN;
            if (!Float.isNaN(handleXFraction)) {
                int value = fractionToTime(handleXFraction);
                if (value < cutInfo.getStartTime()) {
                    value = cutInfo.getStartTime();
                } else if (value > cutInfo.getEndTime()) {
                    value = cutInfo.getEndTime();
                }
                lastValue = value;
                playback.seekTo(lastValue, true);
            }
            playback.resume();
            return;
        }
        // On release, a range handle is snapped to its stored time, which is already rounded and
        // clamped, so it never rests between allowed values.
        boolean isLeft = type == 1;
        if (isRtl) {
            if (isLeft) {
                slider.setLeftProgress(timeToFraction(cutInfo.getStartTime()));
            } else {
                slider.setRightProgress(timeToFraction(cutInfo.getEndTime()));
            }
        } else {
            if (isLeft) {
                slider.setLeftProgress(timeToFraction(cutInfo.getStartTime()));
            } else {
                slider.setRightProgress(timeToFraction(cutInfo.getEndTime()));
            }
        }
        playback.resume();
    }

    public void seekTo(long time) {
        slider.updatePlayPosition(time);
    }

    @Override
    public void onRangeChanged(RangeSeekBarView swipeController, int type, float handleXFraction, float handleXLinear) {
        boolean needReset = true;
        if (listener != null) {
            listener.onTouchMove(type, handleXLinear);
        }
        // Playhead drag: the time is held inside the current cut range. A seek is sent only when
        // the rounded value changes, so small moves within one step cause no seeks.
        if (type == 3) {
            int value = fractionToTime(handleXFraction);
            if (value < cutInfo.getStartTime()) {
                value = cutInfo.getStartTime();
            } else if (value > cutInfo.getEndTime()) {
                value = cutInfo.getEndTime();
            }
            if (value != lastValue) {
                lastValue = value;
                seekTo(lastValue);
                playback.seekTo(lastValue, false);
            }
            return;
        }
        boolean isLeft = type == 1;
        int timeValue = fractionToTime(handleXFraction);
        // Positions outside 0 to the total duration change nothing and fall through to the
        // snap-back below.
        if (timeValue >= 0 && timeValue <= cutInfo.getTotalDuration()) {
            if (isLeft) {
                // The start must stay at least minDuration and at most 14400000 before the end,
                // and never below 0. For example, with end 5000, dragging to 4500 fails 4500+1000
                // <= 5000, so the start becomes 4000.
                if (timeValue + minDuration > cutInfo.getEndTime()) {
                    timeValue = cutInfo.getEndTime() - minDuration;
                    if (timeValue < 0) {
                        timeValue = 0;
                    }
                } else if (timeValue + 14400000 < cutInfo.getEndTime()) {
                    timeValue = cutInfo.getEndTime() - 14400000;
                    if (timeValue < 0) {
                        timeValue = 0;
                    }
                }
                if (timeValue != cutInfo.getStartTime()) {
                    cutInfo.setStartTime(timeValue);
                    setTimeText(startText, timeValue);
                    playback.setStartTime(timeValue);
                    needReset = false;
                }
            } else {
                // Mirror of the start rules: the end must be at least start+minDuration and at
                // most start+14400000, capped at the total duration. For example, with start 2000,
                // dragging the end to 2500 gives 3000.
                if (timeValue < cutInfo.getStartTime() + minDuration) {
                    timeValue = cutInfo.getStartTime() + minDuration;
                    if (timeValue > cutInfo.getTotalDuration()) {
                        timeValue = (int) cutInfo.getTotalDuration();
                    }
                } else if (timeValue > cutInfo.getStartTime() + 14400000) {
                    timeValue = cutInfo.getStartTime() + 14400000;
                    if (timeValue > cutInfo.getTotalDuration()) {
                        timeValue = (int) cutInfo.getTotalDuration();
                    }
                }
                if (timeValue != cutInfo.getEndTime()) {
                    cutInfo.setEndTime(timeValue);
                    setTimeText(endText, timeValue);
                    playback.setEndTime(timeValue);
                    needReset = false;
                }
            }
            // The cut length is recomputed only when a handle actually moved, and the label is
            // rewritten only if that length changed.
            if (!needReset) {
                long oldDuration = cutInfo.getCutDuration();
                cutInfo.setCutDuration((long) (cutInfo.getEndTime() - cutInfo.getStartTime()));
                if (oldDuration != cutInfo.getCutDuration()) {
                    durationText.setText(TextureUtils.formatTime(cutInfo.getCutDuration(), displayMode == 0)
                            + " " + CollageMakerApplication.getContext().getString(R.string.i4).toLowerCase());
                }
            }
        }
        // A rejected or unchanged drag puts the handle back on its stored time.
        if (needReset && !isRtl) {
            if (isLeft) {
                slider.setLeftProgress(timeToFraction(cutInfo.getStartTime()));
            } else {
                slider.setRightProgress(timeToFraction(cutInfo.getEndTime()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBarView swipeController, int type) {
        if (listener != null) {
            listener.onTouchStart(type);
        }
        if (type == 3) {
            playback.pause();
            // -1 is below any clamped time, so the first move of a playhead drag always seeks.
            lastValue = -1;
        } else {
            // Grabbing a range handle resets the shown play position to 0.
            slider.updatePlayPosition(0L);
            playback.pause();
        }
    }

    private int fractionToTime(float f) {
        // Scales the fraction by the total duration and rounds, then truncates to a step of 1000
        // in mode 1 or 100 otherwise. For example, total 60000 and fraction 0.5123 give 30738,
        // which becomes 30000 or 30700.
        int duration = Math.round(f * cutInfo.getTotalDuration());
        if (displayMode == 1) {
            return duration / 1000 * 1000;
        } else {
            return duration / 100 * 100;
        }
    }

    private float timeToFraction(int time) {
        return time / (float) cutInfo.getTotalDuration();
    }

    private void setTimeText(TextView view, int time) {
        view.setText(TextureUtils.formatTime(time, displayMode == 0));
    }


    public interface Listener {
        void onTouchStart(int indicator);

        void onTouchMove(int indicator, float linearFraction);

        void onTouchEnd(int indicator);
    }

}
