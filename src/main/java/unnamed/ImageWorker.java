/*
 * Loads bitmaps into ImageViews off the main thread, for subclasses that define the cache key and
 * how a bitmap is produced. loadImage first tries the memory cache; on a miss it starts a
 * BitmapWorkerTask, which waits while work is paused, then tries the disk cache, then
 * processBitmap, and stores what it gets in the cache. The ImageView holds an AsyncDrawable
 * pointing weakly at its task and the task points weakly at the view, so reusing a view for other
 * data cancels the stale task and a finished task only draws into a view still bound to it. Cache
 * maintenance runs on background tasks keyed by integer commands.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageWorker {
    /**
     * Null until initDiskCache runs and set back to null by the close command; each use checks for
     * null, so loading still works without a cache.
     */
    protected ImageCache diskCache;
    protected Context context;
    /**
     * Shown inside the AsyncDrawable while a load is in progress; may be null.
     */
    protected Bitmap loadingPlaceholder;
    protected Resources resources;

    private ImageCache.CacheParams diskCacheFactory;
    /**
     * Set by setPlaceholderColor and drawn behind the fade-in; null if never set.
     */
    private Drawable placeholderDrawable;
    private boolean fadeEnabled = true;
    /**
     * When true, running tasks skip cache and processing work and finished results are discarded.
     */
    private boolean exitTasksEarly = false;
    /**
     * Read and written under pauseWorkLock; decodeBitmap blocks on that lock while this is true.
     */
    protected boolean pauseWork = false;
    private final Object pauseWorkLock = new Object();

    protected ImageWorker(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    public void setPauseWork(boolean pauseWork) {
        synchronized (this.pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                // Only resuming wakes waiters; each woken task re-checks the flag in its loop.
                this.pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * Returns null when the view is null, shows some other drawable, or the task has already been
     * garbage collected.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getBitmapWorkerTask();
            }
        }
        return null;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void loadImage(Object data, ImageView imageView, int width, int height, ImageCallback cb) {
        // Null data is ignored and no callback fires.
        if (data == null) {
            return;
        }
        if (cb != null) {
            cb.onLoadStart(data, imageView);
        }

        BitmapDrawable value = null;
        if (this.diskCache != null) {
            value = this.diskCache.getBitmapFromMemCache(getCacheKey(data));
        }
        // A memory hit is applied synchronously on the calling thread, with onLoadFromCache then
        // onLoadCompleted; the background path gets no later callback, since cb is not passed to
        // the task.
        if (value != null) {
            if (cb != null) {
                cb.onLoadFromCache(data, imageView, value);
            }
            imageView.setImageDrawable(value);
            if (cb != null) {
                cb.onLoadCompleted(data, imageView, value);
            }
        } else {
            boolean _loadMore = true;
            BitmapWorkerTask oldWork = getBitmapWorkerTask(imageView);
            if (oldWork != null) {
                Object bitmapData = oldWork.data;
                // Example: a reused view that was loading "a.jpg" and now gets "b.jpg" has its old
                // task cancelled with interruption and a new one started, while a repeat request
                // for "a.jpg" keeps the running task.
                if (bitmapData == null || !bitmapData.equals(data)) {
                    imageView.setImageDrawable(null);
                    oldWork.cancel(true);
                } else {
                    _loadMore = false;
                }
            }
            if (_loadMore) {
                BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, width, height);
                // The placeholder drawable carries the task link that getBitmapWorkerTask reads
                // back, so it is set on the view before the task starts.
                AsyncDrawable asyncDrawable = new AsyncDrawable(this.resources, this.loadingPlaceholder, task);
                imageView.setImageDrawable(asyncDrawable);
                task.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
            }
        }
    }

    public void closeCache() {
        // Command 3 closes the cache and drops the reference, on AsyncTask's default executor.
        new CacheCommandTask().execute(new Object[]{Integer.valueOf(3)});
    }

    public void clearCache() {
        if (this.diskCache != null) {
            // Unlike the other cache operations this one runs on the calling thread.
            this.diskCache.clearCache();
        }
    }

    public void setPlaceholderColor(int color) {
        // Takes a color resource id, not a color value.
        this.placeholderDrawable = new ColorDrawable(this.resources.getColor(color));
    }

    public void initDiskCache(Context context, ImageCache.CacheParams cacheParams) {
        this.diskCacheFactory = cacheParams;
        this.diskCache = ImageCache.create(this.diskCacheFactory);
        // The cache object is created now; disk initialization, command 1, runs on a background
        // task.
        new CacheCommandTask().execute(new Object[]{Integer.valueOf(1)});
    }

    protected class BitmapWorkerTask extends AsyncTask<Object, Void, Object> {
        private Object data;
        private int width;
        private int height;
        /**
         * Weak so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewReference;

        public BitmapWorkerTask(Object data, ImageView imageView, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
            this.imageViewReference = new WeakReference<>(imageView);
        }

        private ImageView getAttachedImageView() {
            final ImageView imageView = this.imageViewReference.get();
            // Identity check: if the view has since been given another task or drawable, null is
            // returned and the result is not shown.
            if (this == getBitmapWorkerTask(imageView)) {
                return imageView;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            BitmapDrawable result = (BitmapDrawable) object;
            // Cancelled or early-exit results are dropped even if decoding succeeded.
            if (isCancelled() || ImageWorker.this.exitTasksEarly) {
                result = null;
            }

            ImageView imageView = getAttachedImageView();
            if (result != null && imageView != null) {
                if (ImageWorker.this.fadeEnabled) {
                    // Fades from transparent to the bitmap over 200 ms, with the placeholder color
                    // as the view background.
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{new ColorDrawable(ImageWorker.this.resources.getColor(android.R.color.transparent)), result});
                    imageView.setBackgroundDrawable(ImageWorker.this.placeholderDrawable);
                    imageView.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    imageView.setImageDrawable(result);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap();
        }

        protected BitmapDrawable decodeBitmap() {
            // Computed once and used both for the disk lookup and for storing the result.
            final String key = ImageWorker.this.getCacheKey(this.data);
            // Wait here while work is paused
            synchronized (ImageWorker.this.pauseWorkLock) {
                // The loop re-checks after each wake-up; cancel(true) interrupts the waiting
                // thread, the interruption is logged, and isCancelled then ends the loop.
                while (ImageWorker.this.pauseWork && !isCancelled()) {
                    try {
                        ImageWorker.this.pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        AppLog.log("ImageWorker", "InterruptedException=" + e.getMessage());
                    }
                }
            }

            Bitmap bitmap = null;
            BitmapDrawable drawable = null;
            // Skipped when the view has been reassigned, so no disk work is done for a result
            // nobody will display.
            if (ImageWorker.this.diskCache != null && !isCancelled() && getAttachedImageView() != null && !ImageWorker.this.exitTasksEarly) {
                try {
                    bitmap = ImageWorker.this.diskCache.getBitmapFromDiskCache(key);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // On out-of-memory the cache is flushed and bitmap stays null, so the code
                    // falls through to processBitmap.
                    ImageWorker.this.diskCache.flush();
                }
            }

            // If the bitmap was not found in the cache and this task has not been canceled by another
            // thread and the ImageView that was originally bound to this task is still bound back
            // to this task then we can process the image
            if (bitmap == null && !isCancelled() && this.getAttachedImageView() != null && !ImageWorker.this.exitTasksEarly) {
                try {
                    // No callback is passed here, so subclasses receive null.
                    bitmap = ImageWorker.this.processBitmap(this.data, this.width, this.height, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

            // If the bitmap was processed and the image cache is available, then add the processed
            // bitmap to the cache for future use.
            if (bitmap != null) {
                drawable = new BitmapDrawable(ImageWorker.this.resources, bitmap);
                if (ImageWorker.this.diskCache != null) {
                    ImageWorker.this.diskCache.addBitmapToCache(key, drawable);
                }
            }
            // Null when the task was cancelled, the view was reassigned, early exit was set, or no
            // bitmap could be produced.
            return drawable;
        }

        @Override
        protected void onCancelled(Object obj) {
            finishLoad((BitmapDrawable) obj);
        }

        protected void finishLoad(BitmapDrawable value) {
            super.onCancelled(value);
            synchronized (ImageWorker.this.pauseWorkLock) {
                // Wakes every task waiting on the lock; those still paused go back to waiting.
                ImageWorker.this.pauseWorkLock.notifyAll();
            }
        }
    }

    protected abstract Bitmap processBitmap(Object data, int width, int height, ImageCallback cb);

    protected abstract String getCacheKey(Object data);

    protected class CacheCommandTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected Object doInBackground(Object[] params) {
            // Commands: 0 flushes, 1 initializes the disk cache, 2 clears the disk cache, 3 closes
            // and drops the cache; other codes do nothing, and each is a no-op without a cache.
            switch (((Integer) params[0]).intValue()) {
                case 0:
                    if (ImageWorker.this.diskCache != null) {
                        ImageWorker.this.diskCache.flush();
                        break;
                    }
                    break;
                case 1:
                    if (ImageWorker.this.diskCache != null) {
                        ImageWorker.this.diskCache.initDiskCache();
                        break;
                    }
                    break;
                case 2:
                    if (ImageWorker.this.diskCache != null) {
                        ImageWorker.this.diskCache.clearDiskCache();
                        break;
                    }
                    break;
                case 3:
                    if (ImageWorker.this.diskCache != null) {
                        ImageWorker.this.diskCache.close();
                        ImageWorker.this.diskCache = null;
                        break;
                    }
                    break;
            }
            return null;
        }
    }

    /**
     * A custom Drawable that holds a placeholder image while asynchronously loading an image.
     */
    protected static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak so the view's drawable does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            this.bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return this.bitmapWorkerTaskReference.get();
        }
    }

    public interface ImageCallback {
        void onLoadStart(Object data, ImageView imageView);

        void onLoadFromCache(Object data, ImageView imageView, BitmapDrawable result);

        void onLoadCompleted(Object data, ImageView imageView, BitmapDrawable result);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        // Releases paused tasks so they wake, see the flag and skip their work.
        setPauseWork(false);
    }

    public void flushCache() {
        // Command 0 flushes the cache on a background task.
        new CacheCommandTask().execute(new Object[]{Integer.valueOf(0)});
    }
}
