/*
 * Builds ffmpeg-style argument lists and runs them through the inherited native codec to give a
 * video a new audio track. mixAudioIntoVideo mixes the segments' audio with a music track that can
 * be trimmed, looped and faded. mixAudioTracks uses the segments' audio alone. Both share
 * buildAudioFilterGraph, which concatenates the segments and fills bypassed ones with silence.
 * Each entry point checks free space, input files and library loading before running and returns a
 * nonzero code when a check fails.
 */
package unnamed;

import android.util.SparseArray;

import com.torsavia.glitchvideo.edit.bean.AudioCutterBean;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.videocore.bean.MultiVideoTrimInfo;
import com.torsavia.videotomp3.VideoLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FfmpegAudioMixer extends VideoLib {
    public static int addSilentAudioTrack(String input, String output) {
        if (!loadLibraries()) {
            return 834049;
        }
        return addEmptyAudio(input, output);
    }

    public static void requestCancel() {
        if(!loadLibraries()) {
            return;
        }
        // non-zero flag asks the native codec to stop
        setCancelFlag(9527);
    }

    /**
     * Sets the flag back to zero so that requestCancel's value does not also stop the next native
     * run.
     */
    public static void clearCancelFlag() {
        if(!loadLibraries()) {
            return;
        }
        setCancelFlag(0);
    }

    public static byte[] buildWaveformData(String path, int sampleCount) {
        if (!loadLibraries()) {
            return null;
        }
        return nativeGenerateWaveformData(path, sampleCount);
    }

    /**
     * Returns 834050 unless the free bytes in the output's directory exceed the source file's
     * size; a 50 MB source needs more than 50 MB free.
     */
    private static int validateOutputSpace(String source, String outputPath) {
        if (TextureUtils.getAvailableBytes(TextureUtils.getStorageDir(outputPath)) <= new File(source).length()) {
            return 834050;
        }
        return 0;
    }

    /**
     * Input order fixes the labels: input 0 is the video, input 1 the music, and then one input
     * per non-bypassed segment from startIndex to endIndex. That is why the shared graph is built
     * with inputCount 2.
     */
    public static int mixAudioIntoVideo(String video, VideoBean videoBean, String output, String[] audioPaths, MultiVideoTrimInfo records, SparseArray<Long> bypassIndex) {
        int vr = validateOutputSpace(video, output);
        if (vr != 0) {
            return vr;
        }

        vr = validateInputs(audioPaths);
        if (vr != 0) {
            return vr;
        }
        vr = validateInputs(video);
        if (vr != 0) {
            return vr;
        }

        int baseTrimTime = 0;
        // When the first segment has real audio starting after 10 s, its input is opened 5 s
        // before that start, and the graph trims relative to this point; startTime 12000 gives
        // baseTrimTime 7000, -ss 7.0 and an atrim start of 5.0.
        if(bypassIndex.get(records.startIndex) == null && records.startTime > 10000) {
            baseTrimTime = records.startTime - 5000;
        }

        float bgVolume = videoBean.getVolume();
        int videoDuration = (int) videoBean.getCutInfo().getDuration();
        float videoSpeed = videoBean.getSpeed();

        AudioCutterBean audioCutterBean = videoBean.getAudioCutter();
        StringBuilder filterBuilder = new StringBuilder();

        float effectVolume = 2.0F;
        // Output length in ms after the speed change; 10000 at speed 2 gives 5000.
        int durationOutput = videoSpeed != 1.0F ? Math.round(videoDuration / videoSpeed) : videoDuration;
        int cutDuration = audioCutterBean.getEndTime() - audioCutterBean.getStartTime();

        String audioTag = "[1:a]";
        int loopCount = 0;
        // A cut range shorter than getLoopCount() trims the music to that range; otherwise
        // getLoopCount() itself serves as the music length for the looping below.
        if(cutDuration > 0 && cutDuration < audioCutterBean.getLoopCount()) {
            filterBuilder.append(audioTag)
                    .append(String.format(Locale.ENGLISH, "atrim=%s:%s,asetpts=PTS-STARTPTS", String.valueOf(audioCutterBean.getStartTime() * 1.0f / 1000), String.valueOf(audioCutterBean.getEndTime() * 1.0f / 1000)));
        } else {
            cutDuration = audioCutterBean.getLoopCount();
        }

        if (cutDuration > 0 && cutDuration < durationOutput) {
            // Extra repeats needed to cover the output: 10000 ms over a 3000 ms piece gives
            // ceil(3.33) - 1 = 3, and a size of Integer.MAX_VALUE lets aloop repeat the whole
            // stream.
            loopCount = (int) Math.ceil(durationOutput * 1.0f / cutDuration) - 1;
            if(loopCount > 0) {
                if(filterBuilder.length() == 0) {
                    filterBuilder.append(audioTag);
                } else {
                    filterBuilder.append(',');
                }
                filterBuilder.append(String.format(Locale.ENGLISH, "aloop=%d:size=%d", loopCount, Integer.MAX_VALUE));
            }
        }

        // Once any music filter exists, its result is labelled [a1], and later steps read that
        // label instead of the raw [1:a].
        if(filterBuilder.length() > 0) {
            audioTag = "[a1]";
            filterBuilder.append(audioTag);
        }

        if(filterBuilder.length() > 0) {
            filterBuilder.append(';');
        }

        effectVolume *= audioCutterBean.getVolume();
        // The segment graph starts its inputs at number 2 and is labelled [a0], with its volume
        // doubled. The music gets 2 times its own volume and is labelled [a2].
        filterBuilder.append(buildAudioFilterGraph(2, records, baseTrimTime, bypassIndex, videoSpeed, bgVolume * 2.0F))
                .append("[a0];")
                .append(String.format(Locale.ENGLISH, "%svolume=%s[a2]", audioTag, String.valueOf(effectVolume)));

        // Apply in and out with out tag [a2]
        audioTag = "[a2]";
        // Fade lengths arrive in ms and become seconds. Fade-out starts at the output length minus
        // the fade, so 5000 ms with a 1500 ms fade starts at 3.5 s. With either fade, the music
        // label moves on to [a3].
        float fadeIn = audioCutterBean.getFadeInMs() / 1000.f;
        float fadeOut = audioCutterBean.getFadeOutMs() / 1000.f;
        if(fadeIn > 0 || fadeOut > 0) {
            if(filterBuilder.length() > 0) {
                filterBuilder.append(';');
            }
            filterBuilder.append(audioTag);

            final String fadeFilter = "afade=t=%s:st=%s:d=%s";
            if (fadeIn > 0) {
                filterBuilder.append(String.format(Locale.ENGLISH, fadeFilter, "in", "0", String.valueOf(fadeIn)));
            }
            if (fadeOut > 0) {
                if (fadeIn > 0) {
                    filterBuilder.append(',');
                }
                filterBuilder.append(String.format(Locale.ENGLISH, fadeFilter, "out",
                    String.valueOf((durationOutput / 1000.f - fadeOut)), String.valueOf(fadeOut)));
            }

            audioTag = "[a3]";
            filterBuilder.append(audioTag);
        }

        if (filterBuilder.length() > 0) {
            filterBuilder.append(';');
        }
        // Mixes the segment track [a0] with whichever label the music branch ended on, into the
        // final [a].
        filterBuilder.append(String.format(Locale.ENGLISH, "[a0]%samix[a]", audioTag));

        String filterCommand = filterBuilder.toString();
        ArrayList<String> commands = new ArrayList<>(20 + 2 + (records.endIndex - records.startIndex + 1) * 3);

        commands.add("-i");
        commands.add(video);

        commands.add("-i");
        commands.add(videoBean.getAudioCutter().getPath());

        // Placed after the music input, -ss applies to the next input, the first segment's audio,
        // which matches the baseTrimTime offset used in the graph.
        if (baseTrimTime > 0) {
            commands.add("-ss");
            commands.add(String.valueOf((baseTrimTime * 1.0f / 1000)));
        }
        // Bypassed segments add no input, so input numbers stay dense, as buildAudioFilterGraph
        // counts them.
        for (int i = records.startIndex; i <= records.endIndex; ++i) {
            if (bypassIndex.get(i) == null) {
                commands.add("-vn");
                commands.add("-i");
                commands.add(audioPaths[i]);
            }
        }

        commands.add("-filter_complex");
        commands.add(filterCommand);

        // Takes the video from input 0 and copies it without re-encoding, drops global metadata,
        // encodes the mixed audio as AAC with -strict -2, and stops at the shorter stream.
        commands.add("-map");
        commands.add("0:v");

        commands.add("-map");
        commands.add("[a]");

        commands.add("-map_metadata");
        commands.add("-1");

        commands.add("-c:v");
        commands.add("copy");

        commands.add("-strict");
        commands.add("-2");
        commands.add("-c:a");
        commands.add("aac");

        commands.add("-shortest");
        commands.add(output);

        int ret = nativeCodec(commands.toArray(new String[]{}));

        // A failed run with less than 10 MiB free at the output returns validateOutputSpace's code
        // instead of the native one.
        if (ret != 0 && TextureUtils.getAvailableBytes(TextureUtils.getStorageDir(output)) / (1024.0f * 1024.0f) < 10.0f) {
            return 834050;
        }
        return ret;
    }

    /**
     * Same pipeline without music: sample supplies the video as input 0, so segment inputs start
     * at 1. Speed and volume apply directly to the joined segments, which are labelled [a].
     */
    public static int mixAudioTracks(String[] audioPaths, MultiVideoTrimInfo records, SparseArray<Long> bypassIndex, String sample, float speed, float volume, String output) {
        int vr = validateOutputSpace(sample, output);
        if (vr != 0) {
            return vr;
        }

        vr = validateInputs(audioPaths);
        if (vr != 0) {
            return vr;
        }

        int baseTrimTime = 0;
        if(bypassIndex.get(records.startIndex) == null && records.startTime > 10000) {
            baseTrimTime = records.startTime - 5000;
        }

        String filterCommand = buildAudioFilterGraph(1, records, baseTrimTime, bypassIndex, speed, volume);
        filterCommand = StringUtils.concat(filterCommand, "[a]");

        ArrayList<String> commands = new ArrayList<>(20 + (records.endIndex - records.startIndex + 1) * 3);

        commands.add("-i");
        commands.add(sample);

        if (baseTrimTime > 0) {
            commands.add("-ss");
            commands.add(String.valueOf((baseTrimTime * 1.0f / 1000)));
        }
        for (int i = records.startIndex; i <= records.endIndex; ++i) {
            if (bypassIndex.get(i) == null) {
                commands.add("-vn");
                commands.add("-i");
                commands.add(audioPaths[i]);
            }
        }

        commands.add("-filter_complex");
        commands.add(filterCommand);

        commands.add("-map");
        commands.add("0:v");

        commands.add("-map");
        commands.add("[a]");

        commands.add("-map_metadata");
        commands.add("-1");

        commands.add("-c:v");
        commands.add("copy");

        commands.add("-strict");
        commands.add("-2");
        commands.add("-c:a");
        commands.add("aac");

        commands.add("-shortest");
        commands.add(output);

        final int ret = nativeCodec(commands.toArray(new String[]{}));

        if (ret != 0 && TextureUtils.getAvailableBytes(TextureUtils.getStorageDir(output)) / (1024.0f * 1024.0f) < 10.0f) {
            return 834050;
        }
        return ret;
    }

    /**
     * Returns 834053 at the first path that isValidFile rejects, so library loading is checked
     * only after every file passes.
     */
    private static int validateInputs(String... paths) {
        for (String p : paths) {
            if (!TextureUtils.isValidFile(p, false)) {
                return 834053;
            }
        }
        if(!loadLibraries()) {
            return 834049;
        }
        return 0;
    }

    /**
     * Returns an unlabelled filter chain over segments startIndex to endIndex, and the caller
     * appends the output label; inputCount is the input number of the first non-bypassed segment.
     */
    private static String buildAudioFilterGraph(int inputCount, MultiVideoTrimInfo records, int baseTrimTime, SparseArray<Long> bypassIndex, float speed, float volume) {
        final StringBuilder filterBuilder = new StringBuilder();
        final int bypassSize = bypassIndex.size();

        // If empty audio is required, use the anullsrc filter to generate silent audio as an input,
        // and make the duration of this audio to be the duration of the corresponding fragment.
        for (int i = 0; i < bypassSize; ++i) {
            // Each bypassed index becomes a silent source cut to its duration in ms; key 3 with
            // 2500 gives anullsrc,atrim=end=2.5[n3].
            int inputIndex = bypassIndex.keyAt(i);
            long duration = bypassIndex.valueAt(i);
            filterBuilder.append("anullsrc,atrim=end=").append((duration * 1f) / 1000).append("[n").append(inputIndex).append("];");
        }

        // Combine multiple selected audio tracks into one track
        if(records.endIndex - records.startIndex + 1 == 1) {
            if(bypassIndex.get(records.startIndex) == null) {
                filterBuilder.append("[").append(inputCount).append(":a]");
            } else {
                filterBuilder.append("[n").append(records.startIndex).append("]");
            }
            // A single segment is trimmed only when it has a positive start and a later end;
            // otherwise anull passes it through unchanged.
            if (records.endTime > records.startTime && records.startTime > 0) {
                filterBuilder.append("atrim=")
                        .append(((records.startTime - baseTrimTime) * 1.0f / 1000))
                        .append(":")
                        .append(((records.endTime - baseTrimTime)* 1.0f / 1000))
                        .append(",asetpts=PTS-STARTPTS");
            } else {
                filterBuilder.append("anull");
            }
        } else {
            boolean firstIsInput = bypassIndex.get(records.startIndex) == null;
            String firstInput = firstIsInput ? "[" + inputCount + ":a]" : (StringUtils.appendAndBuild(StringUtils.builder("[n"), records.startIndex, "]"));
            // The last input's number treats every bypass entry as taking no input slot;
            // inputCount 1 with segments 0 to 3 and index 2 bypassed gives 1 + 4 - 1 - 1 = 3.
            String lastInput = bypassIndex.get(records.endIndex) == null ? ("[" + (inputCount + (records.endIndex - records.startIndex + 1) - 1 - bypassSize) + ":a]") : (StringUtils.appendAndBuild(StringUtils.builder("[n"), records.endIndex, "]"));
            if (records.startTime > 0) {
                // The first segment is cut from its start less baseTrimTime, because only that
                // input was opened with -ss; the last is cut from 0 to its end time with no such
                // shift.
                filterBuilder.append(firstInput).append("atrim=start=").append(((records.startTime - baseTrimTime) * 1.0f / 1000)).append(",asetpts=PTS-STARTPTS").append("[t1]").append(";");
                firstInput = "[t1]";
            }
            if (records.endTime > 0) {
                filterBuilder.append(lastInput).append("atrim=0:").append((records.endTime * 1.0f / 1000)).append("[t2]").append(";");
                lastInput = "[t2]";
            }
            filterBuilder.append(firstInput);
            // Middle inputs are numbered after the first only if the first segment used an input;
            // bypassed middle segments use their [n] label and do not advance the count.
            int placeholderIndex = firstIsInput ? inputCount + 1 : inputCount;
            for(int i=records.startIndex+1; i<records.endIndex; ++i) {
                if(bypassIndex.get(i) == null) {
                    filterBuilder.append("[").append(placeholderIndex).append(":a]");
                    ++placeholderIndex;
                } else {
                    filterBuilder.append("[n").append(i).append("]");
                }
            }
            filterBuilder.append(lastInput).append("concat=n=").append((records.endIndex-records.startIndex+1)).append(":v=0:a=1");
        }

        if (speed != 1.0F) {
            // Speeds outside 0.5 to 2.0 leave the tempo unchanged, since a single atempo stage is
            // the only one added.
            if(speed >= 0.5f && speed <= 2.0f) {
                filterBuilder.append(",atempo=").append(speed);
            }
        }
        if (volume != 1.0F) {
            filterBuilder.append(",volume=").append(volume);
        }
        return filterBuilder.toString();
    }
}
