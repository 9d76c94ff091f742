/*
 * Sets up one image loader with cache options and loads thumbnails by file path into image views
 * at a requested size. On low-RAM devices the disk cache uses a diskCache folder from the context;
 * otherwise it uses the app's disk cache dir. The memory cache percent is set to 0.25. Pausing and
 * resuming go through Glide's request manager for the stored context, and clear empties both the
 * memory and disk caches.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Loads media thumbnails into image views.
 */

public class MediaThumbnailLoader {
    private ImageLoaderImpl loader;
    private final Context context;

    public MediaThumbnailLoader(Context context) {
        this.context = context;
        androidx.core.app.c.e(context);
        AppFlags.Builder options;

        if (!DensityUtils.isLowRamDevice(context)) {
            options = new AppFlags.Builder(AppUtils.getDiskCacheDir());
        } else {
            options = new AppFlags.Builder(context, "diskCache");
        }
        options.cacheEnabled = true;
        options.setMemoryCachePercent(0.25f);

        loader = new ImageLoaderImpl(context);

        loader.setDiskCacheEnabled(false);
        loader.setPlaceholder(R.color.ea);
        // init runs last, after the disk cache, placeholder and option settings have been applied.
        loader.init(context, options);
    }

    public void loadThumbnail(String imagePath, ImageView imageView, int targetWidth, int targetHeight) {
        loader.load(imagePath, imageView, targetWidth, targetHeight, null);
    }

    public void setMemoryCacheEnabled(boolean enable) {
        loader.setMemoryCacheEnabled(enable);
    }

    public void setFadeEnabled(boolean enable) {
        loader.setFadeEnabled(enable);
    }

    /**
     * Holds back (e.g. while the list is flung or the screen is paused) or lets go the loads.
     */
    public void setPaused(boolean paused) {
        RequestManager manager = Glide.with(context);
        if (paused) {
            manager.pauseRequests();
        } else {
            manager.resumeRequests();
        }
    }

    public void clear() {
        Logger2.debug("MediaThumbnailLoader", "clear media thumbnail");
        loader.clearMemory();
        loader.clearDisk();
    }
}
