/*
 * Drives a RecyclerView strip of filter thumbnails, each showing a filter applied to a shared
 * source bitmap, a preset icon, or a cached or downloaded thumbnail. onBindViewHolder chooses a
 * cache key and checks bitmapCache. On a miss it starts a FilterThumbTask on a one-thread executor
 * and stores the task as the ImageView's tag. A later bind can then cancel it through
 * cancelStaleTask, and a finished task draws only if the view still carries it. Live tasks are
 * listed in pendingTasks; clearCache cancels them and releases the filter renderer, and release
 * shuts the executor down. Selection, progress, busy and singleMode are plain fields read at bind
 * time; the "progress" payload refreshes only the overlay and number.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterConstants;
import com.jalralin.collagemaker.filter.ImageFilterApplyer;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncLoadTask;
import com.jalralin.collagemaker.widget.CircularProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FilterAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<FilterItem> items;
    /**
     * When there is no source bitmap, positions below this list's size show these drawables
     * instead of a rendered thumbnail.
     */
    private List<Integer> presetIcons;
    private Context context;
    /**
     * Cache-key prefix for rendered thumbnails. It starts as the constructor argument, and
     * setCacheTag and setSelectedFile rebuild it as prefix + suffix.
     */
    private String basePath;
    private String prefix;
    private String suffix;
    /**
     * Every built-in filter is rendered onto this bitmap; when null, binding falls back to preset
     * icons and thumbnail files.
     */
    private Bitmap originalBitmap;
    private BitmapCache2 bitmapCache;
    private ImageFilterApplyer filterProcessor;
    /**
     * Tasks add themselves on creation and remove themselves in onPostExecute; cancelStaleTask and
     * clearCache also remove them.
     */
    private List<FilterThumbTask> pendingTasks;
    /**
     * One thread, so thumbnail renders and the renderer release queued by clearCache run one after
     * another for this adapter.
     */
    private ExecutorService executor;
    /**
     * Static, so doInBackground bodies are serialized across every adapter instance, not just this
     * one, while the shared renderer is swapped and used.
     */
    private static final Lock bitmapLock = new ReentrantLock();
    /**
     * Defaults to 0, the first item.
     */
    private int selectedIndex;
    /**
     * Value printed on the selected item's overlay; reversed items show it minus 50.
     */
    private int progress;
    /**
     * When true, the selected item in non-single mode shows iconView instead of the number.
     */
    private boolean busy;
    private boolean singleMode;

    /**
     * Produces one thumbnail bitmap in the background and hands it to the cache and the view that
     * started it.
     */
    private class FilterThumbTask extends AsyncLoadTask {
        /**
         * Weak, so a task still pending does not keep a recycled or detached ImageView alive.
         */
        private final WeakReference<ImageView> thumbView;
        /**
         * Key under which the result is cached, and what cancelStaleTask compares against.
         */
        private final String path;
        private final FilterItem item;
        private final BitmapCache2 thumbCache;

        FilterThumbTask(ImageView thumbView, String path, FilterItem item, BitmapCache2 thumbCache) {
            this.thumbView = new WeakReference(thumbView);
            this.path = path;
            this.item = item;
            this.thumbCache = thumbCache;
            // Registered so clearCache and cancelStaleTask can reach it; onPostExecute removes
            // it again.
            pendingTasks.add(this);
        }

        /**
         * Fetches the thumbnail with Glide into a file, blocking until done, from thumbBaseUrl +
         * fileName, adding ".jpg" unless noExt. It copies the file into the group's filter folder
         * as "thumb" + fileName (+ ".jpg") and decodes that copy. For file "f1" with noExt false,
         * the URL ends in "f1.jpg" and the copy is "thumbf1.jpg". Any failure along the way
         * returns null.
         */
        private Bitmap loadThumbnail() {
            File downloadedFile = null;
            try {
                downloadedFile = (File) Glide.with(context)
                        .load(((FilterItem2) item.getPackage()).thumbBaseUrl + item.getFileName() +
                                (item.getPackage().noExt ? "" : ".jpg"))
                        .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .get();
            } catch (Exception ex) {
                Logger2.log("FilterAdapter", StringUtils.builder("download thumb failed : ").append(ex.getMessage()).toString());
                ex.printStackTrace();
            }

            // An empty download counts as a failure, the same as an exception.
            if (downloadedFile != null && downloadedFile.length() > 0) {
                File destDir = new File(StoragePaths.getFilterPath(item.getGroupName()));
                // The folder may already exist, or be created here; if neither works, nothing is
                // copied.
                if (destDir.exists() || destDir.mkdirs()) {
                    File thumbDest = new File(destDir, StringUtils.builder("thumb")
                            .append(item.getFileName())
                            .append(item.getPackage().noExt ? "" : ".jpg")
                            .toString());
                    try {
                        if (FileUtils.copyFile(downloadedFile.getAbsolutePath(), thumbDest.getAbsolutePath())) {
                            return BitmapUtils.decode(context, Uri.fromFile(thumbDest), new BitmapFactory.Options());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The lock is taken before the try, so the finally only unlocks a lock that is held,
            // even if rendering throws.
            bitmapLock.lock();
            Bitmap result = null;
            try {
                // If the source bitmap is usable, the thumbnail is rendered or loaded as decided
                // below; if not, only cloud items can still get a thumbnail from disk or the
                // network.
                if (BitmapUtils.isValid(originalBitmap)) {
                    // Original bitmap is valid

                    if (item.getRemoteUrl() == null) {
                        // Built-in filter: apply it unless it is the original
                        if (!item.getParams().isOriginal()) {
                            // The renderer is shared adapter state; the previous one is released
                            // before a new one is bound to the source bitmap and this item's
                            // parameters.
                            if (filterProcessor != null) {
                                filterProcessor.release();
                                filterProcessor = null;
                            }
                            filterProcessor = new ImageFilterApplyer(context);
                            filterProcessor.setBitmap(originalBitmap);
                            filterProcessor.setFilter(item.getParams());
                            result = filterProcessor.getFilteredBitmap();
                        } else {
                            // The "original" entry shows the source itself; onPostExecute
                            // recognises that same reference and does not cache it.
                            result = originalBitmap;
                        }
                    } else {
                        // Cloud filter
                        if (FileUtils.exists(item.getParams().getLookupPath())) {
                            // Filter resource is on disk: apply via ImageFilterApplyer
                            if (filterProcessor != null) {
                                filterProcessor.release();
                                filterProcessor = null;
                            }
                            filterProcessor = new ImageFilterApplyer(context);
                            filterProcessor.setBitmap(originalBitmap);
                            filterProcessor.setFilter(item.getParams());
                            result = filterProcessor.getFilteredBitmap();
                        } else if (FileUtils.exists(item.getThumbPath())) {
                            // Cached thumbnail on disk
                            result = BitmapUtils.decode(context, FileUtils.toUri(item.getThumbPath()), new BitmapFactory.Options());
                            // An undecodable thumbnail file falls back to the plain source image.
                            if (result == null) {
                                Logger2.log("FilterAdapter", "doInBackground bmp = null");
                                result = originalBitmap;
                            }
                        } else if (item.getPackage() != null) {
                            // Download thumbnail from cloud
                            result = loadThumbnail();
                        } else if (!TextUtils.isEmpty(item.getParams().getFilterName())) {
                            // Named filter: apply via ImageFilterApplyer
                            if (filterProcessor != null) {
                                filterProcessor.release();
                                filterProcessor = null;
                            }
                            filterProcessor = new ImageFilterApplyer(context);
                            filterProcessor.setBitmap(originalBitmap);
                            filterProcessor.setFilter(item.getParams());
                            result = filterProcessor.getFilteredBitmap();
                        }
                    }
                } else {
                    // Original bitmap recycled: fall back to disk cache
                    Logger2.log("FilterAdapter", "Bitmap is recycled:" + path);
                    // Built-in filters cannot be rendered without the source bitmap, so they
                    // return null here and nothing is shown.
                    if (item.getRemoteUrl() != null) {
                        if (FileUtils.exists(item.getThumbPath())) {
                            result = BitmapUtils.decode(context, FileUtils.toUri(item.getThumbPath()), new BitmapFactory.Options());
                        } else if (item.getPackage() != null) {
                            result = loadThumbnail();
                        }
                    }
                }
            } finally {
                bitmapLock.unlock();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object resultObj) {
            Bitmap result = (Bitmap) resultObj;
            // Removed from the pending list whatever the outcome, including cancellation or a null
            // result.
            pendingTasks.remove(this);
            if (!isCancelled() && result != null) {
                // Only rendered or loaded bitmaps go into the cache, so the cache never holds the
                // shared source bitmap.
                if (result != originalBitmap) {
                    thumbCache.put(path, result);
                }
                ImageView imageView = thumbView.get();
                // A recycled row now tagged with another task, or with null, is left alone, so a
                // late result cannot overwrite a different item's thumbnail.
                if (imageView != null && imageView.getTag() == this) {
                    imageView.setImageBitmap(result);
                }
            }
        }
    }

    /**
     * prefix and suffix start null; calling setCacheTag("x") before setSelectedFile makes basePath
     * "nullx", through Java string concatenation.
     */
    public FilterAdapter3(Context context, List<FilterItem> items, Bitmap originalBitmap,
                          BitmapCache2 bitmapCache, String basePath, boolean singleMode) {
        this.context = context;
        this.items = items;
        this.originalBitmap = originalBitmap;
        this.bitmapCache = bitmapCache;
        this.presetIcons = FilterConstants.PRESET_ICONS;
        this.basePath = basePath;
        this.pendingTasks = new ArrayList();
        this.executor = AsyncLoadTask.createExecutor(1);
        this.singleMode = singleMode;
    }

    /**
     * Returns null when items is null or the position is at or past the end.
     */
    public FilterItem getItem(int position) {
        if (this.items != null && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Picks the first item whose filter id matches; with no match, selectedIndex is unchanged. It
     * does not notify the adapter, so the caller must refresh the rows.
     */
    public void setSelectedId(int filterId) {
        int idx = 0;
        for (FilterItem item : this.items) {
            if (item.getParams().getFilterId() == filterId) {
                this.selectedIndex = idx;
                return;
            }
            idx++;
        }
    }

    /**
     * Also does not notify; rows show the new selection only after they are rebound.
     */
    public void setSelectedIndex(int index) {
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
        }
    }

    public List<FilterItem> getItems() {
        return this.items;
    }

    public FilterItem getSelectedItem() {
        return getItem(this.selectedIndex);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Stores the flag in busy, which the full bind checks for the selected row.
     */
    public void setSelectable(boolean busy) {
        this.busy = busy;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumbImage;
        AppCompatImageView overlay;
        TextView nameText;
        CircularProgressView progressView;
        ImageView checkIcon;
        AppCompatImageView badge;
        TextView progressText;
        AppCompatImageView iconView;
        public TextView markText;

        FilterViewHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.k7);
            overlay = view.findViewById(R.id.k8);
            nameText = view.findViewById(R.id.k6);
            progressView = view.findViewById(R.id.ly);
            checkIcon = view.findViewById(R.id.lz);
            badge = view.findViewById(R.id.ok);
            progressText = view.findViewById(R.id.z2);
            iconView = view.findViewById(R.id.n0);
            markText = view.findViewById(R.id.pb);
        }
    }

    /**
     * Rebuilds the cache-key prefix; rows already cached under the old prefix are not found again.
     */
    public void setCacheTag(String suffix) {
        this.suffix = suffix;
        this.basePath = this.prefix + this.suffix;
    }

    /**
     * Acts only when called on the main thread and otherwise returns silently. The renderer
     * release is queued on the executor, so it cannot run during a render already on that thread.
     */
    public void clearCache() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            for (FilterThumbTask task : this.pendingTasks) {
                if (task != null) {
                    task.cancel(true);
                }
            }
            this.pendingTasks.clear();
            this.executor.submit(() -> {
                if (this.filterProcessor != null) {
                    this.filterProcessor.release();
                    this.filterProcessor = null;
                }
            });
        }
    }

    /**
     * Replaces the list and rebinds every row.
     */
    public void setItems(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.bk, parent, false);
        return new FilterViewHolder(view);
    }

    public String getCacheKeyPrefix() {
        return this.basePath;
    }

    /**
     * shutdown lets tasks already queued finish but accepts no new ones; the field is then null.
     */
    public void release() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    /**
     * Compares group name + file name case-insensitively, so key "vintagef1" matches group
     * "Vintage" with file "F1". Returns -1 when nothing matches or items is null.
     */
    public int indexOf(String key) {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                FilterItem fi = this.items.get(i);
                if (key.equalsIgnoreCase(fi.getGroupName() + fi.getFileName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder vh = (FilterViewHolder) holder;
        FilterItem item = this.items.get(position);

        // Reset view visibilities
        ViewHelper.setVisibleOrGone(vh.iconView, false);
        ViewHelper.setVisibleOrGone(vh.thumbImage, true);
        ViewHelper.setVisibleOrGone(vh.nameText, true);
        vh.nameText.setText(item.getName());
        ViewHelper.setVisibleOrGone(vh.progressView, false);
        ViewHelper.setVisibleOrGone(vh.checkIcon, false);
        ViewHelper.setVisibleOrGone(vh.badge, false);
        ViewHelper.setVisibleOrGone(vh.markText, false);

        // Download progress
        BaseMusicInfo downloadInfo = item.getPackage();
        if (downloadInfo != null) {
            // The download key is the package name + file name. A progress of -1 shows the check
            // mark, any other value shows the spinner, and no entry shows neither.
            String key = item.getPackage().name + item.getFileName();
            Integer progressVal = CloudStoreManager.getInstance().getDownloadProgress(key);
            if (progressVal != null) {
                if (progressVal.intValue() == -1) {
                    ViewHelper.setVisibleOrGone(vh.progressView, false);
                    ViewHelper.setVisibleOrGone(vh.checkIcon, true);
                } else {
                    ViewHelper.setVisibleOrGone(vh.progressView, true);
                    ViewHelper.setVisibleOrGone(vh.checkIcon, false);
                }
            }
        }

        if (item.isNew()) {
            ViewHelper.setVisibleOrGone(vh.badge, true);
        }

        // Mark badges
        String effectName = item.getEffectName();
        if (effectName != null) {
            // 65535 matches no case below, so unknown effect names fall through to default and
            // leave markText hidden.
            char branch = 65535;
            switch (effectName) {
                case "Droste": branch = 0; break;
                case "BadTV2": branch = 1; break;
                case "Monitor": branch = 2; break;
                case "Moire": branch = 3; break;
                case "Negative2": branch = 4; break;
                default: break;
            }
            switch (branch) {
                case 0:
                    // Each known effect shows its mark only if the "NewMark_" preference for that
                    // name is true; a missing preference reads as false.
                    ViewHelper.setVisibleOrGone(vh.markText,
                            Preferences.getBooleanPref(context, "NewMark_Droste", false));
                    break;
                case 1:
                    ViewHelper.setVisibleOrGone(vh.markText,
                            Preferences.getBooleanPref(context, "NewMark_BadTV2", false));
                    break;
                case 2:
                    ViewHelper.setVisibleOrGone(vh.markText,
                            Preferences.getBooleanPref(context, "NewMark_Monitor", false));
                    break;
                case 3:
                    ViewHelper.setVisibleOrGone(vh.markText,
                            Preferences.getBooleanPref(context, "NewMark_Moire", false));
                    break;
                case 4:
                    ViewHelper.setVisibleOrGone(vh.markText,
                            Preferences.getBooleanPref(context, "NewMark_Negative2", false));
                    break;
                default: break;
            }
        }

        // Load thumbnail
        if (this.originalBitmap == null) {
            // No base bitmap: use preset icons or thumbnails
            if (position < this.presetIcons.size()) {
                // Clearing the tag means any task still running for this view will not draw into
                // it.
                vh.thumbImage.setTag(null);
                vh.thumbImage.setImageResource(this.presetIcons.get(position).intValue());
            } else {
                String thumbPath = item.getThumbPath();
                Bitmap cached = this.bitmapCache.get(thumbPath);
                // Cancels the view's previous task unless it is for the same path, so quick
                // scrolling does not queue renders for rows no longer shown.
                cancelStaleTask(vh.thumbImage, thumbPath);
                if (cached == null) {
                    // A placeholder stays visible until the task delivers.
                    vh.thumbImage.setImageResource(R.drawable.rd);
                    FilterThumbTask task = new FilterThumbTask(vh.thumbImage, thumbPath, item, this.bitmapCache);
                    vh.thumbImage.setTag(task);
                    task.executeOnExecutor(this.executor, new Void[0]);
                }
                if (BitmapUtils.isValid(cached)) {
                    vh.thumbImage.setImageBitmap(cached);
                }
            }
        } else {
            // Has base bitmap: build thumbnail path
            String defaultThumb = this.basePath + item.getName();
            String thumbPath;
            // A cloud filter whose resource is not on disk yet is keyed by its own thumbnail path,
            // matching the file the task will decode or download.
            if (item.getRemoteUrl() != null &&
                    item.getThumbPath() != null && !FileUtils.exists(item.getParams().getLookupPath())) {
                thumbPath = item.getThumbPath();
            } else {
                thumbPath = defaultThumb;
            }
            Bitmap cached = this.bitmapCache.get(thumbPath);
            cancelStaleTask(vh.thumbImage, thumbPath);
            if (BitmapUtils.isValid(cached)) {
                vh.thumbImage.setImageBitmap(cached);
            } else if (BitmapUtils.isValid(this.originalBitmap)) {
                // The unfiltered source fills the slot while the filtered version renders.
                vh.thumbImage.setImageBitmap(this.originalBitmap);
                FilterThumbTask task = new FilterThumbTask(vh.thumbImage, thumbPath, item, this.bitmapCache);
                vh.thumbImage.setTag(task);
                task.executeOnExecutor(this.executor, new Void[0]);
            }
        }

        // Selected overlay
        vh.overlay.setImageDrawable(null);
        // The first row only toggles its selection drawable and never shows a number.
        if (position == 0) {
            // First item: show the selection drawable when selected
            if (this.selectedIndex == 0) {
                vh.overlay.setImageResource(R.drawable.wq);
                vh.overlay.setVisibility(View.VISIBLE);
                vh.progressText.setVisibility(View.GONE);
            } else {
                vh.overlay.setVisibility(View.GONE);
                vh.progressText.setVisibility(View.GONE);
            }
        } else {
            // In single mode the raw progress is printed, and only when the filter is adjustable.
            if (this.singleMode) {
                if (position == this.selectedIndex) {
                    vh.overlay.setBackgroundColor(item.getColor());
                    vh.overlay.setVisibility(View.VISIBLE);
                    if (item.getParams().isFilterAdjustable()) {
                        vh.progressText.setText(String.valueOf(this.progress));
                        vh.progressText.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.overlay.setVisibility(View.GONE);
                    vh.progressText.setVisibility(View.GONE);
                }
            } else {
                if (position == this.selectedIndex) {
                    int adjustedProgress = this.progress;
                    if (item.isReversed()) {
                        // Reversed items shift the value down by 50, so 80 shows as 30 and 0 as
                        // -50.
                        adjustedProgress -= 50;
                    }
                    vh.overlay.setBackgroundColor(item.getColor());
                    vh.overlay.setVisibility(View.VISIBLE);
                    // busy wins over the number: the icon is shown even if the strength is
                    // adjustable.
                    if (this.busy) {
                        vh.progressText.setVisibility(View.GONE);
                        vh.iconView.setVisibility(View.VISIBLE);
                    } else if (item.getParams().isStrengthAdjustable() && item.getParams().isEffectEnabled()) {
                        vh.progressText.setText(String.valueOf(adjustedProgress));
                        vh.progressText.setVisibility(View.VISIBLE);
                    } else {
                        vh.progressText.setVisibility(View.GONE);
                        vh.iconView.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.overlay.setVisibility(View.GONE);
                    vh.progressText.setVisibility(View.GONE);
                }
            }
        }
        vh.nameText.setBackgroundColor(item.getColor());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Only the "progress" payload gets the light path; any other payload, or none, falls back
        // to a full rebind.
        if (payloads.contains("progress")) {
            FilterViewHolder vh = (FilterViewHolder) holder;
            FilterItem item = this.items.get(position);
            // Here the reversed offset applies in both modes; thumbnails, badges and iconView keep
            // whatever the last full bind set.
            int adjustedProgress = this.progress;
            if (item.isReversed()) {
                adjustedProgress -= 50;
            }
            if (this.singleMode) {
                if (position == this.selectedIndex && item.getParams().isFilterAdjustable()) {
                    vh.overlay.setBackgroundColor(item.getColor());
                    vh.overlay.setVisibility(View.VISIBLE);
                    vh.progressText.setText(String.valueOf(adjustedProgress));
                    vh.progressText.setVisibility(View.VISIBLE);
                } else {
                    vh.overlay.setVisibility(View.GONE);
                    vh.progressText.setVisibility(View.GONE);
                }
            } else {
                if (position == this.selectedIndex && item.getParams().isStrengthAdjustable()) {
                    vh.overlay.setBackgroundColor(item.getColor());
                    vh.overlay.setVisibility(View.VISIBLE);
                    vh.progressText.setText(String.valueOf(adjustedProgress));
                    vh.progressText.setVisibility(View.VISIBLE);
                } else {
                    vh.overlay.setVisibility(View.GONE);
                    vh.progressText.setVisibility(View.GONE);
                }
            }
            vh.nameText.setBackgroundColor(item.getColor());
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Returns true when there was no task or it was cancelled, and false when the existing task's
     * path ends with the new one. For example, old "a/Sepia" against new "Sepia" is kept.
     */
    private boolean cancelStaleTask(ImageView thumbView, String path) {
        // Tags on thumbnail views are only ever a FilterThumbTask or null, so the cast holds.
        FilterThumbTask oldTask = (FilterThumbTask) thumbView.getTag();
        if (oldTask == null) {
            return true;
        }
        if (oldTask.path.endsWith(path)) {
            return false;
        }
        oldTask.cancel(true);
        this.pendingTasks.remove(oldTask);
        return true;
    }

    /**
     * A null bitmap is still stored, after logging; later binds then take the preset-icon and
     * thumbnail route.
     */
    public void setThumbnail(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        if (this.originalBitmap == null) {
            AppUtils.logException(new IllegalStateException("FilterAdapter mOrgBitmap = null"));
        }
    }

    /**
     * Rebuilds basePath with the current suffix; see the constructor note on null parts.
     */
    public void setSelectedFile(String prefix) {
        this.prefix = prefix;
        this.basePath = this.prefix + this.suffix;
    }
}
