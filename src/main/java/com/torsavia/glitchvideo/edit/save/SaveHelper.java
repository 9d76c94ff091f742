/*
 * Configures and starts one video export from a SaveBean. createExportTask works out the output
 * frame size from the profile's resolution cap, the clip's rotation and the chosen ratio, then
 * rounds both sides to multiples of 16. It folds flip and rotation into one angle and passes
 * these, with the effect timeline, texts, trim and speed, to an ExportTask. A SaveListenerWrapper
 * receives the task's callbacks. When that wrapper reports that post-processing is needed, the
 * render is written muted to a hidden temporary file so the wrapper can finish the file
 * afterwards.
 */
package com.torsavia.glitchvideo.edit.save;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItemParcelable;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.CutInfo;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;
import com.torsavia.videocore.bean.TextOverlay;
import com.torsavia.videocore.player.effect.GlitchTimeline;
import com.torsavia.videocore.save.AspectMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ExportTask;
import unnamed.FilterPreset;
import unnamed.FilterPresets;
import unnamed.GlitchEffectFilter;
import unnamed.ScaleMode;
import unnamed.StringUtils;
import unnamed.TextureUtils;
import unnamed.TrackFormatSpec;

public class SaveHelper {
    /**
     * The name is the save folder plus a prefix, a timestamp with pattern yyyyMMdd_HHmmss and
     * ".mp4". Hidden names start with ".GlitchCam" and visible ones with "GlitchCam_". The
     * timestamp has second resolution, so two calls in the same second with the same flag give the
     * same path.
     */
    static String buildOutputPath(boolean hidden) {
        String path = Preferences.getSavePath(CollageMakerApplication.getAppContext()) + "/";
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory() + "/GlitchCam/";
        }
        return StringUtils.newBuilder(path).append(hidden ? ".GlitchCam" : "GlitchCam_")
                .append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()))
                .append(".mp4").toString();
    }

    public static String newOutputPath() {
        return buildOutputPath(false);
    }

    /**
     * The cache folder is fixed under the external storage root and does not follow the save path
     * preference.
     */
    public static String getCachePath() {
        return Environment.getExternalStorageDirectory() + "/GlitchCam/.cache";
    }

    public static SaveCanceller createExportTask(SaveBean bean, ExportProfile profile) {
        SaveListenerWrapper listener = new SaveListenerWrapper(SaveManager.getInstance(),
                bean.paths, bean.trimInfo, bean.videoBean, bean.outputPath);
        // When the wrapper will post-process, the render goes to a hidden temporary file. The
        // wrapper's onFinished then moves or mixes it into bean.outputPath.
        String outputPath = listener.needsProcessing() ? buildOutputPath(true) : bean.outputPath;
        String[] paths = bean.paths;
        final VideoBean videoBean = bean.videoBean;
        final boolean keepAudio = bean.keepAudio;
        final MultiVideoTrimInfo trimInfo = bean.trimInfo;
        // The timeline carries the glitch times and clip info that the GlitchEffectFilter created
        // below applies during the render.
        GlitchTimeline timeline = new GlitchTimeline(0);
        timeline.setGlitchTimes(videoBean.getEffectInfo().getGlitchTimes());
        timeline.setClipInfo(videoBean.getEffectInfo().getClipInfo());

        // The target for the shorter output side defaults to 720 pixels, and a profile may replace
        // it.
        int maxSide = 720;
        if (profile != null) {
            maxSide = profile.computeResolution(videoBean, maxSide);
        }
        int rotation = videoBean.getRotation();
        int w = videoBean.getWidth();
        int h = videoBean.getHeight();
        // A missing dimension falls back to the target size.
        if (w <= 0) w = maxSide;
        if (h <= 0) h = maxSide;
        // Swapping makes w and h describe the picture as displayed, so a 1920x1080 stream with
        // rotation 90 becomes 1080x1920.
        if (rotation == 90 || rotation == 270) {
            int t = h;
            h = w;
            w = t;
        }

        int W, H;
        boolean lowerGain = false;
        // RATIOS is indexed by the stored ratio. Below, bitrate is used as the horizontal term and
        // sampleRate as the vertical term of that ratio.
        TrackFormatSpec fmt = ScaleMode.RATIOS[videoBean.getRatio()];
        if (fmt != ScaleMode.ORIGINAL) {
            // The shorter side gets maxSide and the longer side is scaled with integer division.
            // For example, terms 16 and 9 at 720 give W = 720 * 16 / 9 = 1280 and H = 720.
            if (fmt.bitrate > fmt.sampleRate) {
                W = maxSide * fmt.bitrate / fmt.sampleRate;
                H = maxSide;
            } else {
                H = maxSide * fmt.sampleRate / fmt.bitrate;
                W = maxSide;
            }
            // This is true when the source aspect differs from the target ratio, and a true value
            // forces the filter preset below. For example, 1920x1080 against 16 and 9 gives 120 ==
            // 120, which is false.
            lowerGain = w / (float) fmt.bitrate != h / (float) fmt.sampleRate;
        } else if (paths.length == 1 && Math.min(w, h) <= maxSide) {
            W = w;
            H = h;
        } else {
            // Otherwise the shorter side becomes maxSide, so 1920x1080 at 720 gives 1280x720.
            if (w > h) {
                W = maxSide * w / h;
                H = maxSide;
            } else {
                W = maxSide;
                H = maxSide * h / w;
            }
        }
        W = alignTo16(W);
        H = alignTo16(H);

        videoBean.getWidth();
        videoBean.getHeight();
        // Flip is combined with rotation: 90 adds 270, 270 adds 90, and any other rotation is
        // added as is. For example, flip 180 with rotation 90 gives 450 % 360 = 90.
        int mRotation = videoBean.getFlip();
        switch (rotation) {
            case 90: {
                mRotation += 270;
                break;
            }
            case 270: {
                mRotation += 90;
                break;
            }
            default:
                mRotation += rotation;
                break;
        }
        mRotation %= 360;

        // This global flag is set before the task starts, so anything reading it during this
        // export sees the current clip's orientation.
        TextureUtils.rotated90 = videoBean.getRotation() == 90 || videoBean.getRotation() == 270;
        // A preset indexed by the background setting is used only when clips are joined, the
        // picture is scaled, brightness or contrast changed, or the aspect differs; otherwise no
        // preset is set.
        boolean hasFilter = paths.length > 1 || videoBean.getScale() != 1 ||
                videoBean.getBrightness() != 0 || videoBean.getContrast() != 0 || lowerGain;
        FilterPreset preset = hasFilter ? FilterPresets.PRESETS[videoBean.getBackground()] : null;
        if (preset != null) {
            preset.setTitle(videoBean.getTitle());
        }
        ExportTask task = new ExportTask(paths, outputPath, W, H);
        task.setFilterPreset(preset);
        task.setDuration(videoBean.getDuration());
        task.setOffset(videoBean.getOffsetX(), videoBean.getOffsetY());
        task.setScale(videoBean.getScale());
        // keepAudio holds whether the mark stays: the editor clears it once the mark is removed or
        // the user subscribes.
        task.setWatermark(keepAudio);
        task.setAspectMode(AspectMode.PRESERVE_ASPECT_FIT);
        GlitchEffectFilter effectFilter = new GlitchEffectFilter(timeline);
        task.setEffectFilter(effectFilter);
        task.setRotation(mRotation);
        Context context = CollageMakerApplication.getAppContext();
        List<TextItemParcelable> parcelables = bean.texts;
        List<TextOverlay> texts = null;
        // Each parcelable becomes an overlay through TextItem.fromParcelable, and a null list
        // stays null.
        if (parcelables != null) {
            texts = new ArrayList<>(parcelables.size());
            for (TextItemParcelable item : parcelables) {
                texts.add(TextItem.fromParcelable(context, item));
            }
        }
        task.setTexts(texts);
        task.setListener(listener);
        task.setVideoListener(listener);
        CutInfo cutInfo = videoBean.getCutInfo();
        if (cutInfo != null) {
            task.setTrim(trimInfo, cutInfo.getDuration());
        }
        if (videoBean.getSpeed() != 1) {
            task.setSpeed(videoBean.getSpeed());
        }
        // The render is muted when the wrapper will mix audio afterwards or when the profile asks
        // for no audio.
        if (listener.needsProcessing() || (profile != null && profile.isMuted())) {
            task.setMuted();
        }
        task.start();
        return new SaveCanceller(task);
    }

    /**
     * Rounds to the nearest multiple of 16, with a remainder of 8 rounding up and a minimum of 16.
     * For example, 1281 gives 1280, 1288 gives 1296 and 5 gives 16.
     */
    private static int alignTo16(int value) {
        int remainder = value % 16;
        if (remainder != 0) {
            if (remainder >= 8) {
                value += 16;
            }
            value -= remainder;
        }
        return value < 16 ? 16 : value;
    }
}
