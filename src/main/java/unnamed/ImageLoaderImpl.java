/*
 * Loads pictures into ImageViews through Glide and applies the cache, fade and placeholder
 * settings held in this object to every request. The setters only change fields that load reads on
 * each call. A change therefore applies to the next load and not to requests already started. init
 * sets up Glide's process-wide caches, so it has to run before Glide is first used for its sizes
 * to count.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/** The gallery's thumbnail loader, handing each load to Glide. */
public class ImageLoaderImpl {
    private final Context context;
    /**
     * All three switches start on, so a loader that is never configured caches on disk and in
     * memory and fades images in.
     */
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private boolean fadeEnabled = true;
    private int placeholder;

    public ImageLoaderImpl(Context context) {
        this.context = context;
    }

    public void setDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    public void setMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setPlaceholder(int resId) {
        placeholder = resId;
    }

    /**
     * Glide's caches are built once per process, so the options only take effect when Glide has
     * not been used yet.
     */
    public void init(Context context, AppFlags.Builder options) {
        if (options.cacheEnabled && !Glide.isSetup()) {
            // The memory cache gets a share of the heap limit. With memoryCachePercent 0.25 and a
            // 256 MiB maximum, that is about 64 MiB. The disk cache uses Glide's default size in
            // the given directory.
            Glide.setup(new GlideBuilder(context)
                    .setDiskCache(new DiskLruCacheFactory(options.diskCacheDir.getPath(), DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE))
                    .setMemoryCache(new LruResourceCache(Math.round(options.memoryCachePercent * Runtime.getRuntime().maxMemory()))));
        }
    }

    public void load(String path, ImageView imageView, int width, int height, RequestListener<String, GlideDrawable> listener) {
        DrawableTypeRequest<String> request = Glide.with(context).load(path);
        // RESULT keeps the transformed image on disk, so a repeat load at the same size skips
        // decoding. NONE writes nothing to disk.
        request.diskCacheStrategy(diskCacheEnabled ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE);
        request.skipMemoryCache(!memoryCacheEnabled);
        request.placeholder(placeholder);
        // Sets the target size to width by height rather than the measured size of the view.
        request.override(width, height);
        if (!fadeEnabled) {
            request.dontAnimate();
        }
        request.listener(listener);
        request.into(imageView);
    }

    public void clearMemory() {
        Glide.get(context).clearMemory();
    }

    /** Glide clears its disk cache only off the main thread. */
    public void clearDisk() {
        // Each call starts its own thread, and nothing waits for the clear or reports when it
        // ends.
        new Thread(() -> Glide.get(context).clearDiskCache()).start();
    }
}
