/*
 * Process-wide singleton: get creates it once, loadMedia runs FolderLoader.load on a new
 * background thread, and the result is posted back to the main thread. There it becomes the static
 * cache and reaches whichever callback is set at that moment. The cache outlives any one screen
 * and is only replaced by a later load that completes.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.MaterialInfo;

import java.util.List;
import java.util.TreeMap;

/**
 * Loads the gallery's folders off the main thread and keeps the last result, so a gallery opened
 * again shows it at once. One callback at a time is told.
 */
public class EditorSession {

    private static EditorSession instance;
    /**
     * Static, and written only on the main thread inside the posted block; null until the first
     * load completes.
     */
    private static TreeMap<String, List<MaterialInfo>> cachedFolders;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single slot: setCallback replaces the previous one, and null silences the results.
     */
    private FolderLoader.SessionCallback callback;

    private EditorSession(Context context) {
        this.context = context;
    }

    /**
     * The context may be null; the application's is used then.
     */
    public static synchronized EditorSession get(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an Activity.
            instance = new EditorSession(context != null ? context.getApplicationContext()
                    : CollageMakerApplication.getAppContext());
        }
        return instance;
    }

    public static boolean hasCachedFolders() {
        return cachedFolders != null;
    }

    public static TreeMap<String, List<MaterialInfo>> getCachedFolders() {
        return cachedFolders;
    }

    public void setCallback(FolderLoader.SessionCallback callback) {
        this.callback = callback;
    }

    public void loadMedia(String mimeType) {
        if (callback != null) {
            callback.onLoadStarted();
        }
        // Each call starts its own thread; overlapping loads all post, and the one that finishes
        // last sets the cache.
        new Thread(() -> {
            TreeMap<String, List<MaterialInfo>> folders = FolderLoader.load(context, mimeType);
            mainHandler.post(() -> {
                cachedFolders = folders;
                if (callback != null) {
                    // No progress comes in between; 100 is reported just before the folders.
                    callback.onLoadProgress(100);
                    callback.onFoldersLoaded(folders);
                }
            });
        }).start();
    }
}
