/*
 * Immutable value object for one download; all four fields are fixed in the constructor and
 * nothing here checks them.
 */
package unnamed;

/**
 * One file to download: from url to path, reported under key (none when null), and extracted into
 * its folder afterwards when unzip is set.
 */
public class DownloadTask {
    public final String url;
    public final String path;
    public final String key;
    public final boolean unzip;

    public DownloadTask(String url, String path, String key, boolean unzip) {
        this.url = url;
        this.path = path;
        this.key = key;
        this.unzip = unzip;
    }
}
