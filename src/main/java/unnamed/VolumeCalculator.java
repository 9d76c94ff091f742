/*
 * Static media helpers that share no state: a pure fade-envelope calculation, a metadata read that
 * always releases its retriever, and a scan request that nothing waits on.
 */
package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

/**
 * Media helpers: the fade level of a music cut, a file's length, and telling the media store of a
 * new file.
 */
public class VolumeCalculator {

    /**
     * The level from 0 to 1 at position ms of the cut start..end: it rises over the first fadeIn
     * ms and falls over the last fadeOut ms. Example: start 0, fadeIn 2000, position 500 gives
     * 0.25.
     */
    public static float calculate(int position, int start, int end, int fadeIn, int fadeOut) {
        float level = 1f;
        // A zero fadeIn skips this branch, which also avoids dividing by zero.
        if (fadeIn > 0 && position < start + fadeIn) {
            level = Math.min(level, (position - start) / (float) fadeIn);
        }
        // Example: end 10000, fadeOut 2000, position 9000 gives 1000/2000 = 0.5; where both fades
        // overlap, Math.min keeps the lower level.
        if (fadeOut > 0 && position > end - fadeOut) {
            level = Math.min(level, (end - position) / (float) fadeOut);
        }
        // Positions outside start..end give negative levels, which are clamped to 0 here.
        return Math.max(0f, Math.min(1f, level));
    }

    /**
     * The length in ms, or 0 when the file can't be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A duration that isn't a number makes parseLong throw, and the catch below returns 0
            // for it.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // Release runs on every path; its own exception is swallowed so it can't replace the
            // result.
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }

    public static void scanFile(Context context, String path) {
        // The mime types and the callback are null, so nothing reports when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
