/*
 * Supplies waveform bytes for an audio path through a process-wide singleton. loadWaveform answers
 * from an in-memory map when it can. On a first request it records a null placeholder and returns
 * null, and a worker thread then reads a disk file named from an MD5 of the path, or builds the
 * data through FfmpegAudioMixer. The thread stores the result in the map, writes newly built data
 * to disk and notifies a weakly held listener. Map access is synchronized on the class object.
 */
package unnamed;

import android.content.Context;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class WaveformCache {
    public interface Listener {

    }

    /**
     * Maps each audio path to its waveform bytes. A key with a null value means a load was started
     * but has not stored data.
     */
    private Map<String, byte[]> memoryCache;
    private static WaveformCache INSTANCE;
    private WeakReference<Listener> listenerRef;

    public static WaveformCache getInstance() {
        // Creates the shared instance lazily, checking again inside the class lock.
        if (null == INSTANCE) {
            synchronized (WaveformCache.class) {
                if (null == INSTANCE) {
                    INSTANCE = new WaveformCache();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The constructor is public, so separate instances with their own maps can exist alongside the
     * singleton.
     */
    public WaveformCache() {
        memoryCache = new HashMap<>();
    }

    private String getCacheFilePath(String audioPath) {
        String hashStr = "";

        try {
            // The path's MD5 digest, written as lowercase hex, names the cache file, so a given
            // path always maps to the same file name.
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(audioPath.getBytes(), 0, audioPath.getBytes().length);
            byte[] bytes = m.digest();
            if (bytes != null) {
                StringBuffer sb = new StringBuffer(bytes.length * 2);
                for (int i = 0; i < bytes.length; i++) {
                    // Each byte becomes two hex digits, high nibble first; for example, byte 0x3c
                    // gives "3c". The mask keeps a negative byte from producing a negative index.
                    char ch = "0123456789abcdef".charAt(bytes[i] >> 4 & 0xf);
                    sb.append(ch);
                    char c = "0123456789abcdef".charAt(bytes[i] & 0xf);
                    sb.append(c);
                }
                hashStr = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String nameStr = hashStr + ".waveform";


        Context context = CollageMakerApplication.getAppContext();
        File cacheDir = null;
        // The external cache directory is preferred, with the internal one used when the external
        // one is null or does not exist.
        if ((cacheDir = context.getExternalCacheDir()) == null || !cacheDir.exists()) {
            cacheDir = context.getCacheDir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(cacheDir.getAbsolutePath()).append("/").append(nameStr);
        return sb.toString();
    }

    public void setListener(Listener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public byte[] loadWaveform(String audioPath) {
        // A null path returns null without starting any work.
        if (null == audioPath) {
            return null;
        }

        synchronized (WaveformCache.class) {
            // A stored value, or the null placeholder, is returned directly, so only the first
            // request for a path starts a thread.
            if (memoryCache.containsKey(audioPath)) {
                return memoryCache.get(audioPath);
            }
            // The placeholder marks the path as loading before the lock is released.
            memoryCache.put(audioPath, null);
        }

        new Thread(() -> {
            long start = System.currentTimeMillis();
            byte[] waveData = null;
            boolean saveFile = true;
            String cacheFilePath = getCacheFilePath(audioPath);
            try {
                File cacheFile = new File(cacheFilePath);
                // A missing or empty cache file is ignored, and the data is built instead.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    FileInputStream fis = new FileInputStream(cacheFile);
                    byte[] data = new byte[(int) cacheFile.length()];
                    fis.read(data);
                    fis.close();
                    waveData = data;
                    saveFile = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(waveData == null) {
                waveData = FfmpegAudioMixer.buildWaveformData(audioPath, 400);
            }
            // A null or empty result ends the thread with no callback and no disk write, so the
            // null placeholder stays and later calls keep returning null.
            if (waveData == null || waveData.length == 0) {
                return;
            }
            synchronized (WaveformCache.class) {
                // Writes only into an existing entry, so a key absent from the map is not added
                // back.
                if (memoryCache.containsKey(audioPath)) {
                    memoryCache.put(audioPath, waveData);
                }
            }

            // Only newly built data is written; data that was read from disk is not written again.
            if(saveFile) {
                String filePath = getCacheFilePath(audioPath);
                File waveformFile = new File(filePath);
                try {
                    // On a write error the partly written file is deleted, so later loads build
                    // the data again instead of reading it.
                    FileOutputStream fileOutputStream = new FileOutputStream(waveformFile, true);
                    fileOutputStream.write(waveData);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        waveformFile.delete();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // The listener is held weakly and is called on the worker thread. It must be a
            // AudioCutterTask, or the cast throws.
            WeakReference<Listener> ref = listenerRef;
            // The callback carries only the path, so the listener must call loadWaveform again to
            // receive the bytes from the map.
            if (ref != null) {
                Listener listener = ref.get();
                if (listener != null) {
                    ((AudioCutterTask) listener).onWaveformLoaded(audioPath);
                }
            }
        }).start();

        // The result is null whenever a load starts; the data becomes available only after the
        // callback.
        return null;
    }
}
