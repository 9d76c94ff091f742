/*
 * Streams the body of an HTTP GET to disk and reports progress, success or failure through one
 * Callback. run() opens the connection and rejects any status but 200 with that status code. It
 * then writes the body to a sibling ".part" file, reporting whole percentages as it goes, and
 * finally swaps the part file over the target. Any exception reaches onFailure with code -1 after
 * the part file is removed, and the connection is disconnected on every path.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on the thread that runs it. The data goes to "<path>.part" first
 * and takes the file's name only once complete, so a broken download leaves no partial file.
 */
public class FileDownloader implements Runnable {
    private final String url;
    private final String path;
    private final Callback callback;

    public FileDownloader(String url, String path, Callback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        File target = new File(path);
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Without these limits, a stalled server could block the running thread indefinitely.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // This status check comes before any folder is made or file opened, so a refused
            // request leaves nothing on disk.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                callback.onFailure(code, new IOException("HTTP " + code + " for " + url));
                return;
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("mkdirs failed: " + dir);
            }
            // This is -1 when the server sends no length, and the progress then stays 0 for the
            // whole download.
            long total = connection.getContentLengthLong();
            long done = 0;
            // Starting at -1 makes the first chunk report its percentage, even when that is 0.
            int reported = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // For example, total 2000 and done 1000 give 50. The calculation runs in long
                    // before the cast, so large files do not overflow.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != reported) {
                        reported = progress;
                        callback.onProgress(progress);
                    }
                }
            }
            // An old target is deleted first, because renameTo may not replace an existing file.
            // If that delete fails, the rename is skipped and the download fails.
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("rename failed: " + target);
            }
            callback.onSuccess(path);
        } catch (Exception e) {
            // A part file left by a failed write or rename is removed before the failure is
            // reported.
            part.delete();
            callback.onFailure(-1, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface Callback {
        void onSuccess(Object result);

        void onProgress(int progress);

        void onFailure(int code, Exception e);
    }
}
