/*
 * Sits between an ExportTask and SaveManager, rescaling progress and deciding what happens to the
 * rendered file. The constructor classifies the save by audio cutter, volume and speed, and gives
 * the render stage a share of the progress bar. When the render finishes, onFinished either moves
 * the file into place and reports it, or hands a temporary file to one of four Runnables. These
 * run on a single shared background thread, mix audio with FfmpegAudioMixer, delete temporary
 * files and report the result. On error the temporary file is removed, and for codes that
 * ExportProfile maps, SaveManager is asked to retry instead of the error being reported.
 */
package com.torsavia.glitchvideo.edit.save;

import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;
import com.torsavia.videotomp3.ProgressListener;
import com.torsavia.videotomp3.VideoLib;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ExportTask;
import unnamed.FfmpegAudioMixer;
import unnamed.ReleasePlayerEvent;
import unnamed.StringUtils;
import unnamed.TextureUtils;
import unnamed.VolumeCalculator;

public class SaveListenerWrapper implements ExportTask.Listener, ExportTask.VideoListener, ProgressListener {
    /**
     * The executor is static and single-threaded, so post-processing jobs from every wrapper run
     * one at a time in submit order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ExportTask.Listener listener;
    private VideoBean videoBean;
    private String outputPath;
    private String tempPath;
    private final String[] inputPaths;
    /**
     * Holds per-clip times added by putFrameTime and keyed by clip index. onFinished treats them
     * as complete only when the count equals the number of indices in the trim range.
     */
    private final SparseArray<Long> frameTimes;
    private final MultiVideoTrimInfo trimInfo;
    private final boolean hasFilter;
    private final boolean isSlowMotion;
    private final boolean hasSpeedChange;
    private int lastProgress;
    private float progressWeight;
    private int baseProgress;
    private float progressScale;

    SaveListenerWrapper(ExportTask.Listener listener, String[] inputPaths, MultiVideoTrimInfo trimInfo, VideoBean videoBean, String outputPath) {
        this.listener = listener;
        this.videoBean = videoBean;
        this.outputPath = outputPath;
        this.inputPaths = inputPaths;
        this.trimInfo = trimInfo;
        frameTimes = new SparseArray<>();

        // True only when an audio cutter is set and its path is a valid file.
        hasFilter = videoBean.getAudioCutter() != null  && TextureUtils.isValidFile(videoBean.getAudioCutter().getPath(), false);
        // This flag excludes the audio cutter case, so at most one of the first two flags is true.
        isSlowMotion = !hasFilter && videoBean.getVolume() < 1;
        hasSpeedChange = videoBean.getSpeed() != 1;
        // The weight is the share of the progress bar given to the render stage, and
        // post-processing fills the rest. For example, 0.7 leaves 70 to 100 for mixing.
        if (hasSpeedChange && hasFilter) {
            progressWeight = 0.5f;
        } else if (hasFilter) {
            progressWeight = 0.7f;
        } else if (isSlowMotion) {
            progressWeight = 0.8f;
        } else if (hasSpeedChange) {
            progressWeight = 0.6f;
        } else {
            progressWeight = 1;
        }
    }

    /**
     * Acts only when no post-processing is planned and no rebase has happened yet. It takes the
     * progress reached so far as the base and squeezes the rest into the range up to 90 or 80. For
     * example, lastProgress 60 gives weight 0.9 and scale (90 - 60) / 40 = 0.75.
     */
    public void initProgress() {
        if (progressWeight == 1 && baseProgress == 0) {
            baseProgress = lastProgress;
            progressWeight = baseProgress > 50 ? 0.9f : 0.8f;
            progressScale = (100 * progressWeight - baseProgress) / (100 - baseProgress);
        }
    }

    boolean needsProcessing() {
        return hasFilter || isSlowMotion || hasSpeedChange;
    }

    @Override
    public void onProgress(int progress) {
        // Before a rebase, progress is scaled by the weight, so 50 at 0.7 gives 35. After the
        // rebase above, 80 maps to (80 - 60) * 0.75 + 60 = 75. Only increases are forwarded, so
        // the reported value never moves back.
        int adjusted = baseProgress == 0 ? (int) (progress * progressWeight)
                : (int) ((progress - baseProgress) * progressScale) + baseProgress;
        if (adjusted > lastProgress) {
            listener.onProgress(lastProgress = adjusted);
        }
    }

    public void onVideoProgress(int progress) {
        // Converts progress to a percentage of the cut duration, multiplied by the speed when
        // speed changes, and places it above the render share. For example, weight 0.6 and 50
        // percent give 60 + 50 * 0.4 = 80. This requires the clip to have cut info.
        float adjusted = progress * 100f / videoBean.getCutInfo().getDuration();
        if (hasSpeedChange) {
            adjusted *= videoBean.getSpeed();
        }
        int adjustedProgress = Math.round(100 * progressWeight + adjusted * (1 - progressWeight));
        if (adjustedProgress > lastProgress) {
            listener.onProgress(lastProgress = adjustedProgress);
        }
    }

    public void putFrameTime(int index, long time) {
        frameTimes.append(index, time);
    }

    @Override
    public void onFinished(String path, boolean reversed) {
        if (TextureUtils.isValidFile(path, false)) {
            // For example, startIndex 0 and endIndex 2 require three frame times.
            boolean validFrames = frameTimes.size() == trimInfo.endIndex - trimInfo.startIndex + 1;
            // The audio cutter case always post-processes. Speed and slow motion move the file
            // only when the frame times are complete and otherwise re-mix. Each task reads the
            // tempPath set just before it is queued.
            if (hasFilter) {
                tempPath = path;
                executor.execute(new EffectTask());
            } else if (hasSpeedChange) {
                if (!validFrames) {
                    tempPath = path;
                    executor.execute(new ReencodeTask());
                } else {
                    if (!path.equals(outputPath)) {
                        new File(path).renameTo(new File(outputPath));
                    }
                    scanAndFinish(outputPath);
                }
            } else if (isSlowMotion) {
                if (validFrames) {
                    if (!path.equals(outputPath)) {
                        new File(path).renameTo(new File(outputPath));
                    }
                    scanAndFinish(outputPath);
                } else {
                    tempPath = path;
                    executor.execute(new SpeedTask());
                }
            } else if (reversed && !validFrames && videoBean.getVolume() != 0) {
                executor.execute(new TranscodeTask(path));
            } else {
                scanAndFinish(path);
            }
        } else {
            listener.onError(2468, new IOException("output file out found"));
        }
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onError(int code, Exception e) {
        Log.e("SaveListenerWrapper", "onFailed code = " + code);
        // Whatever the error, a pending temporary render is deleted first.
        if (tempPath != null) {
            new File(tempPath).delete();
            tempPath = null;
        }

        SaveBean bean = SaveManager.getInstance().getCurrentBean();
        // Reversed saves are never retried. For a code mapped to a profile, SaveManager schedules
        // the save again with that profile. Fast mode also stores a boolean preference and posts a
        // ReleasePlayerEvent on the EventBus.
        if (bean != null && !bean.reversed) {
            ExportProfile profile = ExportProfile.forCode(code);
            if (profile != null) {
                if (profile.isFastMode()) {
                    PreferenceManager.getDefaultSharedPreferences(CollageMakerApplication.getAppContext()).edit()
                            .putBoolean("Y2MjJtJ4", true).apply();
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ReleasePlayerEvent());
                }
                SaveManager.getInstance().scheduleUpdate(profile, bean);
                return;
            }
        }
        listener.onError(code, e);
    }

    /**
     * Every successful path ends here: the file is passed to VolumeCalculator.scanFile and then
     * reported finished with reversed false.
     */
    private void scanAndFinish(String path) {
        VolumeCalculator.scanFile(CollageMakerApplication.getAppContext(), path);
        listener.onFinished(path, false);
    }

    private class EffectTask implements Runnable {
        @Override
        public void run() {
            // Native progress is routed to this wrapper only while the mix runs, and the hook is
            // cleared afterwards.
            VideoLib.progressListener = SaveListenerWrapper.this;
            // Mixes the cutter audio into the muted render and writes outputPath. The temporary
            // file is deleted whatever the result. A return of 0 means success but still reports
            // 2469 if the output is missing; any other value is reported as the error code.
            int ret = FfmpegAudioMixer.mixAudioIntoVideo(tempPath, videoBean, outputPath,
                    inputPaths, trimInfo, frameTimes);
            VideoLib.progressListener = null;
            if (tempPath != null) {
                new File(tempPath).delete();
                tempPath = null;
            }
            if (ret == 0) {
                if (TextureUtils.isValidFile(outputPath, false)) {
                    scanAndFinish(outputPath);
                } else {
                    listener.onError(2469, new IOException("final output file out found"));
                }
            } else {
                listener.onError(ret, new Exception(StringUtils.concat("nativeError=", ret)));
            }
        }
    }

    private class ReencodeTask implements Runnable {
        @Override
        public void run() {
            // With zero volume no audio is needed, so a successful rename finishes at once. If the
            // rename fails, the code falls through to mixing.
            boolean muted = videoBean.getVolume() == 0;
            if (muted && new File(tempPath).renameTo(new File(outputPath))) {
                scanAndFinish(outputPath);
                return;
            }

            VideoLib.progressListener = SaveListenerWrapper.this;
            // Mixes the clips' audio using the frame times at the clip speed and volume, then
            // cleans up and reports as EffectTask does.
            int ret = FfmpegAudioMixer.mixAudioTracks(inputPaths, trimInfo, frameTimes, tempPath,
                    videoBean.getSpeed(), videoBean.getVolume(), outputPath);
            VideoLib.progressListener = null;
            if (tempPath != null) {
                new File(tempPath).delete();
                tempPath = null;
            }
            if (ret == 0) {
                if (TextureUtils.isValidFile(outputPath, false)) {
                    scanAndFinish(outputPath);
                } else {
                    listener.onError(2469, new IOException("final output file out found"));
                }
            } else {
                listener.onError(ret, new Exception(StringUtils.concat("nativeError=", ret)));
            }
        }
    }

    private class SpeedTask implements Runnable {
        @Override
        public void run() {
            VideoLib.progressListener = SaveListenerWrapper.this;
            // Matches ReencodeTask but always mixes at speed 1, because this branch handles volume
            // without a speed change.
            int ret = FfmpegAudioMixer.mixAudioTracks(inputPaths, trimInfo, frameTimes, tempPath,
                    1, videoBean.getVolume(), outputPath);
            VideoLib.progressListener = null;
            if (tempPath != null) {
                new File(tempPath).delete();
                tempPath = null;
            }
            if (ret == 0) {
                if (TextureUtils.isValidFile(outputPath, false)) {
                    scanAndFinish(outputPath);
                } else {
                    listener.onError(2469, new IOException("final output file out found"));
                }
            } else {
                listener.onError(ret, new Exception(StringUtils.concat("nativeError=", ret)));
            }
        }
    }

    private class TranscodeTask implements Runnable {
        private String path;

        TranscodeTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Mixes into a new hidden file at speed and volume 1. On success that file replaces
            // the render at path; otherwise the new file is deleted and the unmixed render is
            // kept. Either way path is reported as finished.
            String newPath = SaveHelper.buildOutputPath(true);
            VideoLib.progressListener = SaveListenerWrapper.this;
            int ret = FfmpegAudioMixer.mixAudioTracks(inputPaths, trimInfo, frameTimes, path,
                    1, 1, newPath);
            VideoLib.progressListener = null;
            if (ret == 0 && TextureUtils.isValidFile(newPath, false)) {
                new File(path).delete();
                new File(newPath).renameTo(new File(path));
            } else {
                new File(newPath).delete();
            }
            scanAndFinish(path);
        }
    }
}
