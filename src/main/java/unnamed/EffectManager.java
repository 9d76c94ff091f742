/*
 * Singleton holding a state byte per item, keyed by type and file name, and a list of listeners
 * told of each change. Items enter through register, download or select. download hands the fetch
 * to the shared download pool and returns to the main thread through the handler to record success
 * or failure. getState and isAvailable fall back to looking for the file on disk, so an item never
 * seen before still reads as 1 when its file exists.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download state of the items fetched on demand (music, background patterns): 0 not
 * downloaded, 1 downloaded, 2 downloading, 3 failed. Files go to ItemUris.getLocalPath from
 * ItemUris.buildUrl (under the store's address), or from a store music record's own address;
 * listeners hear of every change on the main thread. One item can be the selection: it is used as
 * soon as it is downloaded.
 */
public class EffectManager {
    private static final EffectManager INSTANCE = new EffectManager();

    /**
     * Keys look like "4/name" for a type-4 item; two objects with the same type and name share one
     * entry.
     */
    private final Map<String, Byte> states = new HashMap<>();
    private final List<EffectSelectionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EffectInfo2 selected;

    public static EffectManager getInstance() {
        return INSTANCE;
    }

    private static String key(EffectInfo2 item) {
        return item.type + "/" + item.fileName;
    }

    public void register(EffectInfo2 item) {
        // A download in flight (2) is left alone; any other state is re-read from disk, which also
        // turns a failed 3 back to 0 when no file is there.
        if (!states.containsKey(key(item)) || states.get(key(item)) != 2) {
            states.put(key(item), isAvailable(item) ? (byte) 1 : (byte) 0);
        }
    }

    public byte getState(EffectInfo2 item) {
        Byte state = states.get(key(item));
        // Unregistered items are looked up on disk each time, and the result is not stored.
        return state != null ? state : isAvailable(item) ? (byte) 1 : (byte) 0;
    }

    public boolean isAvailable(EffectInfo2 item) {
        File file = new File(ItemUris.getLocalPath(item));
        // An empty file counts as missing, so a zero-byte leftover is downloaded again.
        return file.isFile() && file.length() > 0;
    }

    public void download(final EffectInfo2 item) {
        // A repeated call while the item is downloading does nothing, so repeated taps start one
        // download.
        if (getState(item) == 2) {
            return;
        }
        // Set and announced on the caller's thread before the task is queued; the later states
        // arrive through the main-thread handler.
        setState(item, (byte) 2);
        // A store music record keeps its own address; the others are found by name.
        String url = item instanceof SourceRecord ? ((SourceRecord) item).key : ItemUris.buildUrl(item.type, item.fileName);
        ThreadPools.download.execute(new FileDownloader(url,
                ItemUris.getLocalPath(item), new FileDownloader.Callback() {
            @Override
            public void onSuccess(Object result) {
                // Posted so states and listeners change on the main thread, whatever thread the
                // downloader reports on.
                handler.post(() -> setState(item, (byte) 1));
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(int code, Exception e) {
                handler.post(() -> setState(item, (byte) 3));
            }
        }));
    }

    /** Makes item the selection, downloading it first when needed. */
    public void select(EffectInfo2 item) {
        selected = item;
        // selected is set first, so isSelected is already true while the download runs.
        if (isAvailable(item)) {
            setState(item, (byte) 1);
        } else {
            download(item);
        }
    }

    public boolean isSelected(EffectInfo2 item) {
        return selected != null && key(selected).equals(key(item));
    }

    private void setState(EffectInfo2 item, byte state) {
        states.put(key(item), state);
        // A copy is iterated, so a listener may remove itself while being told.
        for (EffectSelectionListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(item, state);
        }
    }

    public void addListener(EffectSelectionListener listener) {
        // Duplicates are ignored, so one listener hears each change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EffectSelectionListener listener) {
        listeners.remove(listener);
    }
}
