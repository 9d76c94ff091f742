/*
 * Binds a list of light-effect items to thumbnail rows that show selection, download-progress and
 * overlay indicators. Each bind looks up a thumbnail in BitmapCache2; on a miss it shows a
 * spinning placeholder and queues a ThumbnailLoadTask, whose reference is stored in the image
 * view's tag. The task decodes a local or asset icon, or downloads and saves a remote one, under a
 * lock shared by all adapters. It then caches the result and shows it only if the view's tag still
 * points to that task.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncLoadTask;
import com.jalralin.collagemaker.widget.CircularProgressView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class LightFxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so thumbnail loads from every adapter instance run one at a time.
     */
    private final static Lock decodeLock = new ReentrantLock();
    private final Context context;

    private List<LightFxInfo> items;
    private BitmapCache2 cache;
    /**
     * Prefix of the fallback cache key for items without an iconPath.
     */
    private String keyPrefix;
    private ExecutorService executor;
    private int selectedIndex;
    /**
     * Limits store syncs caused by a failed icon-folder creation to at most one per adapter.
     */
    private AtomicBoolean retryScheduled = new AtomicBoolean(false);


    public LightFxAdapter(Context context, List<LightFxInfo> list, BitmapCache2 diskLruCache,
                          String str) {
        this.context = context;
        this.items = list;
        this.cache = diskLruCache;
        this.keyPrefix = str;
        this.executor = AsyncLoadTask.createExecutor(1);
    }

    public LightFxInfo getItem(int i) {
        List<LightFxInfo> list = this.items;
        // Returns null when the list is null or empty or i is at or past its size, e.g. i = 5 with
        // 5 items.
        if (list != null && !list.isEmpty() && this.items.size() > i) {
            return this.items.get(i);
        }
        return null;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only an actual change rebinds all rows, which moves the highlight to the new row.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            this.notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getItemCount() {
        List<LightFxInfo> list = this.items;
        return list != null ? list.size() : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(StringUtils.inflate(viewGroup, R.layout.da, viewGroup, false));
    }

    public int indexOfKey(String s) {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                LightFxInfo item = this.items.get(i);
                // Matches the key against groupName followed by name, ignoring case; returns -1
                // when nothing matches or the list is null.
                if (s.equalsIgnoreCase(item.groupName + item.name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        LightFxInfo item = this.items.get(i);
        viewHolder.itemView.setSelected(this.selectedIndex == i);

        // Both indicators are reset first because a recycled holder may still show the previous
        // item's state.
        ViewHelper.setVisibleOrGone(viewHolder.progressView, false);
        ViewHelper.setVisibleOrGone(viewHolder.statusView, false);
        ViewHelper.setVisibleOrGone(viewHolder.overlayView, item.showOverlay);
        if (item.storeInfo != null) {
            // Progress is looked up by store name plus item name: -1 shows the status view, any
            // other value shows the progress view, and null leaves both hidden.
            Integer progress = CloudStoreManager.getInstance().getDownloadProgress(item.storeInfo.name + item.name);
            if (progress != null) {
                if (progress == -1) {
                    ViewHelper.setVisibleOrGone(viewHolder.progressView, false);
                    ViewHelper.setVisibleOrGone(viewHolder.statusView, true);
                } else {
                    ViewHelper.setVisibleOrGone(viewHolder.progressView, true);
                    ViewHelper.setVisibleOrGone(viewHolder.statusView, false);
                }
            }
        }

        // The cache key is the icon path, or the prefix plus the position when there is none, e.g.
        // prefix "fx" at position 3 gives "fx3".
        String str = this.keyPrefix + i;
        String str2 = item.iconPath;
        if (str2 == null) {
            str2 = str;
        }

        Bitmap cachedBitmap = this.cache.get(str2);

        ThumbnailLoadTask thumbnailLoadTask = (ThumbnailLoadTask) viewHolder.thumbView.getTag();
        // A recycled view may still be running a task for another item; that task is cancelled
        // unless its key ends with the new key.
        if (thumbnailLoadTask != null && !thumbnailLoadTask.key.endsWith(str2)) {
            thumbnailLoadTask.cancel(true);
        }
        if (cachedBitmap == null) {
            viewHolder.thumbView.setImageResource(R.drawable.zf);

            // The placeholder turns a full circle around its centre every 2000 ms and repeats
            // until a bitmap replaces it.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(2000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setStartOffset(10);

            ViewHelper.startAnimationSafely(viewHolder.thumbView, rotateAnimation);
            // A fresh task starts on every bind that misses the cache, and the tag is replaced so
            // only the newest task may set the image.
            thumbnailLoadTask = new ThumbnailLoadTask(viewHolder.thumbView, str2, item, this.cache);
            viewHolder.thumbView.setTag(thumbnailLoadTask);
            thumbnailLoadTask.executeOnExecutor(this.executor, new Void[0]);
        }
        if (BitmapUtils.isValid(cachedBitmap)) {
            if (viewHolder.thumbView != null) {
                viewHolder.thumbView.clearAnimation();
            }
            viewHolder.thumbView.setImageBitmap(cachedBitmap);
        }
    }

    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private class ThumbnailLoadTask extends AsyncLoadTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> viewRef;
        private final String key;
        private final LightFxInfo item;
        private final BitmapCache2 cache;

        ThumbnailLoadTask(ImageView imageView, String str, LightFxInfo info, BitmapCache2 bitmapCache) {
            this.viewRef = new WeakReference<>(imageView);
            this.key = str;
            this.item = info;
            this.cache = bitmapCache;
        }

        @Override
        protected Bitmap doInBackground(Void[] voidArr) {
            // The lock is taken before the try and released in finally, so an exception inside
            // still frees it for the next task.
            decodeLock.lock();
            Bitmap bitmap = null;
            try {
                // An existing icon path is decoded locally; otherwise a store item's icon is
                // downloaded, and with neither the result is null.
                if (FileUtils.exists(this.item.iconPath)) {
                    Context context = LightFxAdapter.this.context;
                    String path = this.item.iconPath;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (path.startsWith("file:///android_asset/")) {
                        String assetPath = path.replace("file:///android_asset/", "");
                        AssetManager assets = context.getResources().getAssets();
                        try {
                            InputStream stream = assets.open(assetPath);
                            bitmap = BitmapFactory.decodeStream(stream);
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bitmap = BitmapUtils.decodeBitmap(context, FileUtils.toUri(path), options);
                    }
                    if (bitmap == null) {
                        Logger2.log(android.util.Log.ERROR, "LightFxAdapter", "doInBackground bmp = null");
                    }
                } else if (this.item.storeInfo != null) {
                    bitmap = downloadThumb();
                }
            } finally {
                decodeLock.unlock();
            }
            return bitmap;
        }

        private Bitmap downloadThumb() {
            File file = null;
            try {
                String format2 = "";
                // The URL is iconBaseUrl plus the item name plus ".png" unless noExt is set; the
                // cast requires storeInfo to be a LightFxItem.
                format2 = ((LightFxItem) this.item.storeInfo).iconBaseUrl + this.item.name + (this.item.storeInfo.noExt ? format2 : ".png");
                // Integer.MIN_VALUE for both sizes is Glide's original-size marker, and get()
                // blocks this background thread until the file is fetched; any failure is logged
                // and leaves file null.
                file = Glide.with(LightFxAdapter.this.context).load(format2).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                Logger2.log(android.util.Log.ERROR, "LightFxAdapter", "download thumb failed : " + e.getMessage());
                e.printStackTrace();
            }
            // A missing or empty download gives no bitmap.
            if (file == null || file.length() <= 0) {
                return null;
            }
            File file2 = new File(StoragePaths.getLightFxPath(this.item.groupName));
            if (file2.exists() || file2.mkdirs()) {
                // The download is copied to "icon" plus the name, with ".png" unless noExt is set,
                // inside the group's light-effect folder, and the copy is what gets decoded.
                file2 = new File(file2, "icon" + this.item.name + (this.item.storeInfo.noExt ? "" : ".png"));
                try {
                    if (file2.exists() || file2.createNewFile()) {
                        FileUtils.copyFile(file.getAbsolutePath(), file2.getAbsolutePath());
                        Context context = LightFxAdapter.this.context;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        return BitmapUtils.decodeBitmap(context, Uri.fromFile(file2), options);
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } else if (LightFxAdapter.this.retryScheduled.compareAndSet(false, true)) {
                CloudStoreManager.getInstance().syncStore();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cancelled or empty results are dropped; otherwise the bitmap is cached even if its
            // view has moved on, and it is shown only if the view is still tagged with this task.
            if (!isCancelled() && bitmap != null) {
                this.cache.put(this.key, bitmap);
                ImageView imageView = this.viewRef.get();
                if (imageView != null && imageView.getTag() == this) {
                    imageView.clearAnimation();
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView thumbView;
        private AppCompatImageView overlayView;
        CircularProgressView progressView;
        ImageView statusView;

        public ViewHolder(View view) {
            super(view);

            this.thumbView = view.findViewById(R.id.icon);
            this.overlayView = view.findViewById(R.id.qj);
            this.progressView = view.findViewById(R.id.ly);
            this.statusView = view.findViewById(R.id.lz);
        }
    }
}
