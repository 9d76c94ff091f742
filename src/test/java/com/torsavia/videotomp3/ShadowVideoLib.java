/*
 * Robolectric shadow whose static methods replace VideoLib's natives by running an external ffmpeg
 * process. nativeCodec is the core, and addEmptyAudio only builds an argument list for it.
 * nativeGenerateWaveformData starts its own decode to raw PCM and reduces it to peaks. cancelFlag
 * and running, guarded by the class lock, let setCancelFlag on another thread kill the process
 * nativeCodec started. Progress parsed from ffmpeg's log is sent back to VideoLib by reflection.
 */
package com.torsavia.videotomp3;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in, under Robolectric, for the natives of VideoLib (libffmpeg/libisvideolib, which can't
 * be had): it runs Debian's ffmpeg on the same ffmpeg-style argument lists. Registered for every
 * run in robolectric.properties; Robolectric then makes VideoLib's System.loadLibrary a no-op.
 * Named by class name so that it compiles while VideoLib is still kept out of the build.
 */
@Implements(className = "com.torsavia.videotomp3.VideoLib")
public class ShadowVideoLib {
    /**
     * Matches the "time=HH:MM:SS.ss" field of ffmpeg's status lines; the seconds part may carry a
     * fraction.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /**
     * volatile so the unlocked read in nativeCodec's catch block sees a flag set from another
     * thread.
     */
    private static volatile int cancelFlag;
    /**
     * Guarded by the class lock; non-null only while nativeCodec's process runs.
     */
    private static Process running;

    /** A non-zero flag stops the running job and refuses new ones until the flag is 0 again. */
    @Implementation
    protected static void setCancelFlag(int flag) {
        cancelFlag = flag;
        // The flag is written before the lock is taken, so either nativeCodec sees it and refuses
        // to start, or it has already stored running and that process is destroyed here.
        synchronized (ShadowVideoLib.class) {
            if (flag != 0 && running != null) {
                running.destroy();
            }
        }
    }

    /**
     * Runs ffmpeg with param and returns its exit code, 0 on success. Progress (µs of output
     * written, ffmpeg's out_time_us) goes to VideoLib.onProgressCallback, as the native codec
     * reported it. A cancelled
     * job returns 255, ffmpeg's code for a stop by signal.
     */
    @Implementation
    protected static int nativeCodec(String[] param) {
        // -nostdin stops ffmpeg from reading the test's standard input.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(param));
        Process process;
        synchronized (ShadowVideoLib.class) {
            if (cancelFlag != 0) {
                return 255;
            }
            try {
                // Merging stderr, where ffmpeg writes its log, into stdout lets the single loop
                // below drain it all, so the process cannot block on a full pipe.
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                e.printStackTrace();
                // 1 means ffmpeg could not be started at all.
                return 1;
            }
            running = process;
        }
        // Kept only for the error print when ffmpeg fails.
        StringBuilder output = new StringBuilder();
        try (BufferedReader log = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = log.readLine()) != null) {
                output.append(line).append('\n');
                Matcher time = TIME.matcher(line);
                if (time.find()) {
                    // For example, time=00:01:02.50 gives (0*3600 + 1*60 + 2.5) * 1,000,000 =
                    // 62,500,000 µs.
                    reportProgress((long) ((Integer.parseInt(time.group(1)) * 3600
                            + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3))) * 1_000_000));
                }
            }
            // Reached once ffmpeg closes its output, so this wait is short.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                System.err.println("ffmpeg " + command + " exited with " + exitCode + ":\n" + output);
            }
            return exitCode;
        } catch (IOException | InterruptedException e) {
            // Cancelling closes the process's output, which ends the read here.
            process.destroy();
            // Errors are printed only when no cancel was asked for; a cancelled run is expected to
            // end this way.
            if (cancelFlag == 0) {
                e.printStackTrace();
            }
            return 255;
        } finally {
            // Cleared in every outcome so that a later setCancelFlag never destroys a finished
            // process.
            synchronized (ShadowVideoLib.class) {
                running = null;
            }
        }
    }

    /** Copies the video into outPath with a silent stereo AAC track beside it. */
    @Implementation
    protected static int addEmptyAudio(String videoPath, String outPath) {
        // anullsrc is an endless silent 44.1 kHz stereo source, so -shortest ends the output with
        // the video; the video stream is copied without re-encoding.
        return nativeCodec(new String[]{"-i", videoPath, "-f", "lavfi", "-i", "anullsrc=channel_layout=stereo:sample_rate=44100",
                "-map", "0:v", "-map", "1:a", "-c:v", "copy", "-c:a", "aac", "-shortest", outPath});
    }

    /**
     * nbSample points over the whole audio (fewer if it is shorter), each the peak of its stretch
     * as an unsigned byte around 128 (128 silent, 255 full scale), the shape AudioCutSeekBar
     * draws. Null when ffmpeg decodes no audio.
     */
    @Implementation
    protected static byte[] nativeGenerateWaveformData(String audioFile, int nbSample) {
        byte[] pcm;
        try {
            // Decodes to mono 8 kHz signed 16-bit little-endian PCM on stdout; stderr is
            // discarded, so only stdout has to be drained.
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", audioFile,
                    "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // A failed decode yields null, as does audio with no samples below.
            if (process.waitFor() != 0) {
                return null;
            }
            pcm = out.toByteArray();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        // Two bytes per sample; an odd trailing byte is ignored.
        int samples = pcm.length / 2;
        // points never exceeds samples, so every bucket holds at least one sample.
        int points = Math.min(nbSample, samples);
        if (points <= 0) {
            return null;
        }
        byte[] waveform = new byte[points];
        for (int i = 0; i < points; i++) {
            int peak = 0;
            // Bucket i spans samples from i*samples/points up to (i+1)*samples/points, computed in
            // long to avoid int overflow; for 10 samples and 4 points the buckets are 0-1, 2-4,
            // 5-6, 7-9.
            for (int s = (int) ((long) i * samples / points); s < (long) (i + 1) * samples / points; s++) {
                // The low byte is masked and the high byte keeps its sign; abs is taken on the
                // int, so -32768 gives 32768.
                peak = Math.max(peak, Math.abs((short) ((pcm[2 * s] & 0xFF) | (pcm[2 * s + 1] << 8))));
            }
            // Peak 0 gives 128 and peak 32768 gives 255; 16384 gives 128 + 63 = 191. Values above
            // 127 wrap to negative Java bytes.
            waveform[i] = (byte) (128 + peak * 127 / 32768);
        }
        return waveform;
    }

    private static void reportProgress(long us) {
        try {
            // VideoLib is looked up by name at call time, so this class never refers to it in
            // code; the static callback is invoked with a null receiver.
            Class<?> videoLib = Class.forName("com.torsavia.videotomp3.VideoLib", false, ShadowVideoLib.class.getClassLoader());
            Method callback = videoLib.getMethod("onProgressCallback", long.class);
            callback.invoke(null, us);
        } catch (ReflectiveOperationException e) {
            // A failed callback is only printed; the ffmpeg run carries on.
            e.printStackTrace();
        }
    }
}
