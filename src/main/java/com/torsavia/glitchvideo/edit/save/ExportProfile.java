/*
 * Turns a numeric code into a bit set that changes how an export runs. Bit 16 asks for fast mode,
 * bit 2 for muting, and bit 1 replaces the output resolution with one derived from the video's
 * shape. SaveManager.scheduleUpdate takes such a profile when it restarts an export.
 */
package com.torsavia.glitchvideo.edit.save;

import android.preference.PreferenceManager;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.glitchvideo.edit.bean.VideoBean;

import unnamed.ScaleMode;
import unnamed.TrackFormatSpec;

public class ExportProfile {
    private int exportFlags = 0;

    // Returns null when no profile applies to the code.
    static ExportProfile forCode(int code) {
        // 8861 sets 5, so bit 1 is on; 8871 breaks out and returns a profile with no bits; 8882
        // returns null when the boolean preference under its key is true; any unlisted code
        // returns null.
        ExportProfile profile = new ExportProfile();
        switch (code) {
            case 8861:
                profile.exportFlags |= 5;
                return profile;
            case 8870:
                profile.exportFlags |= 2;
                return profile;
            case 8871:
                break;
            case 8882:
                if (PreferenceManager
                        .getDefaultSharedPreferences(CollageMakerApplication.getAppContext())
                        .getBoolean("Y2MjJtJ4", false)) {
                    return null;
                }
                profile.exportFlags |= 16;
                return profile;
            case 8883:
            case 8884:
                profile.exportFlags |= 1;
                return profile;
            case 8888:
                profile.exportFlags |= 8;
                return profile;
            default:
                return null;
        }
        return profile;
    }

    boolean isFastMode() {
        return (exportFlags & 16) != 0;
    }

    /**
     * With bit 1 off, the caller's default comes back. A preset other than original uses its
     * bitrate/sampleRate quotient, folded to at least 1: 16/9 or 9/16 gives 480, an exact 1 gives
     * 640.
     */
    int computeResolution(VideoBean videoBean, int defaultResolution) {
        if ((exportFlags & 1) != 0) {
            TrackFormatSpec ts = ScaleMode.specs[videoBean.getRatio()];
            if (ts != ScaleMode.original) {
                float ratio = (float) ts.bitrate / ts.sampleRate;
                if (ratio < 1) {
                    ratio = 1 / ratio;
                }
                return ratio > 1 ? 480 : 640;
            }
            if (videoBean.getHeight() == 0 || videoBean.getWidth() == 0) {
                return 480;
            }
            float ratio = (float) videoBean.getHeight() / videoBean.getWidth();
            if (ratio < 1) {
                ratio = 1 / ratio;
            }
            int resolution = ratio > 1 ? 480 : 640;
            int size = Math.min(videoBean.getWidth(), videoBean.getHeight());
            // Example: a 300x300 original video gives ratio 1, so 640, which exceeds the short
            // side 300 and becomes 300 - 128 = 172. A 1920x1080 video keeps 480, and a short side
            // of 128 or less keeps the value unchanged.
            if (resolution > size && size > 128) {
                resolution = size - 128;
            }
            return resolution;
        }
        return defaultResolution;
    }

    boolean isMuted() {
        return (exportFlags & 2) != 0;
    }
}
