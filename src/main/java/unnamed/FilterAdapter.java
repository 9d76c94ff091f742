/*
 * RecyclerView adapter for filter thumbnails, one row per FilterItem, all inflated from the same
 * layout. Each bind takes the thumbnail from a preset drawable, from the shared bitmapCache, or
 * from a ThumbLoadTask queued on the adapter's executor. That task renders the background through
 * ImageFilterApplyer, decodes a local thumbnail file, or downloads one through Glide, then caches
 * the result by path. The thumbnail ImageView's tag holds its current task, so stale results for a
 * recycled row are dropped. selectedIndex, progress, showProgress and gridMode decide the check
 * state, overlay and progress text, and a "progress" payload rebinds only those.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterConstants;
import com.jalralin.collagemaker.filter.ImageFilterApplyer;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncLoadTask;
import com.jalralin.collagemaker.widget.CircularProgressView;
import com.torsavia.glitchvideo.utils.widget.CheckableLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so one lock is shared by every adapter instance; doInBackground holds it for its
     * whole run, which keeps two tasks from building or releasing the shared filter field at the
     * same time.
     */
    private static final java.util.concurrent.locks.Lock LOCK = new java.util.concurrent.locks.ReentrantLock();
    private android.content.Context context;
    private java.util.List<FilterItem> items;
    /**
     * Source image for rendered previews; when null, rows past the preset icons load thumbnail
     * files by getThumbPath() instead of rendering.
     */
    private android.graphics.Bitmap background;
    private BitmapCache2 bitmapCache;
    /**
     * Row shown as checked and given progress text; it starts at 0, and row 0 is drawn differently
     * from every other row.
     */
    private int selectedIndex;
    private boolean showProgress;
    /**
     * Indexed by adapter position: with no background, position n shows entry n while n is below
     * the list size.
     */
    private java.util.List<Integer> defaultThumbs;
    private String pathPrefix;
    /**
     * Tasks not yet finished: the task constructor adds itself, and onPostExecute or
     * cancelStaleTask removes it.
     */
    private java.util.List<ThumbLoadTask> pendingTasks;
    /**
     * Number shown in the selected row's progress text; items with isReversed() show it minus 50.
     */
    private int progress;
    private ExecutorService executor;
    /**
     * Last ImageFilterApplyer built by a task; each render releases the previous one before making
     * a new one, under LOCK.
     */
    private ImageFilterApplyer filter;
    /**
     * Chooses the selected-row style in both bind methods: grid mode tints the overlay, list mode
     * shows the card.
     */
    private boolean gridMode;

    public FilterAdapter(final android.content.Context context, final java.util.List<FilterItem> filterThumbList, final android.graphics.Bitmap background, final BitmapCache2 bitmapCache, final String pathPrefix, final boolean gridMode) {
        super();
        this.context = context;
        this.items = filterThumbList;
        this.background = background;
        this.bitmapCache = bitmapCache;
        this.defaultThumbs = FilterConstants.PRESET_ICONS;
        this.pathPrefix = pathPrefix;
        this.pendingTasks = new ArrayList<>();
        this.executor = AsyncLoadTask.createExecutor(1);
        this.gridMode = gridMode;
    }

    /**
     * Compares the task stored in the view's tag with the path about to be shown. With no task it
     * returns true; if the task's path ends with path (task "/f/thumbA.jpg", path "thumbA.jpg")
     * the running task is kept and false is returned; otherwise that task is cancelled, removed
     * from pendingTasks, and true is returned.
     */
    private boolean cancelStaleTask(final ImageView imageView, final String path) {
        final ThumbLoadTask thumbLoadTask = (ThumbLoadTask) imageView.getTag();
        if (thumbLoadTask == null) {
            return true;
        }
        if (thumbLoadTask.path.endsWith(path)) {
            return false;
        } else {
            thumbLoadTask.cancel(true);
            this.pendingTasks.remove(thumbLoadTask);
            return true;
        }
    }

    /**
     * Returns null for a null list or an index at or past the end; a negative index goes straight
     * to List.get.
     */
    public FilterItem getItem(final int n) {
        if (this.items == null || n >= this.items.size()) {
            return null;
        }
        return this.items.get(n);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with no items.
        return (this.items != null) ? this.items.size() : 0;
    }

    /**
     * Full bind of row n: download state, new marks, thumbnail, then selection and progress
     * styling.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final FilterItem filterThumb = this.items.get(n);
        // Reset first, because a recycled holder keeps the visibilities of the row it showed
        // before.
        ViewHelper.setVisibleOrGone(viewHolder.typeIcon, false);
        ViewHelper.setVisibleOrGone(viewHolder.thumb, true);
        ViewHelper.setVisibleOrGone(viewHolder.circularProgress, false);
        ViewHelper.setVisibleOrGone(viewHolder.badge, false);
        ViewHelper.setVisibleOrGone(viewHolder.newMarkIcon, false);
        ViewHelper.setVisibleOrGone(viewHolder.newMarkText, false);
        if (filterThumb.getPackage() != null) {
            // Looked up by package name plus file name: null leaves both views hidden, -1 shows
            // the badge, any other value shows the circular progress.
            final Integer downloadProgress = CloudStoreManager.getInstance().getDownloadProgress(filterThumb.getPackage().name + filterThumb.getFileName());
            if (downloadProgress != null) {
                if (downloadProgress == -1) {
                    ViewHelper.setVisibleOrGone((View) viewHolder.circularProgress, false);
                    ViewHelper.setVisibleOrGone((View) viewHolder.badge, true);
                } else {
                    ViewHelper.setVisibleOrGone((View) viewHolder.circularProgress, true);
                    ViewHelper.setVisibleOrGone((View) viewHolder.badge, false);
                }
            }
        }
        if (filterThumb.isNew()) {
            ViewHelper.setVisibleOrGone(viewHolder.newMarkIcon, true);
        }
        if (filterThumb.getEffectName() != null) {
            final String effectName = filterThumb.getEffectName();
            // Two steps: the first switch maps the five known effect names to 0 to 4, the second
            // reads the matching "NewMark_" preference with default false. Any other name leaves
            // n2 at -1 and the text hidden.
            int n2 = -1;
            switch (effectName) {
                case "Monitor":
                    n2 = 2;
                    break;
                case "Moire":
                    n2 = 3;
                    break;
                case "Negative2":
                    n2 = 4;
                    break;
                case "BadTV2":
                    n2 = 1;
                    break;
                case "Droste":
                    n2 = 0;
                    break;
                default:
                    break;
            }
            switch (n2) {
                case 0:
                    ViewHelper.setVisibleOrGone(viewHolder.newMarkText, Preferences.getBooleanPref(this.context, "NewMark_Droste", false));
                    break;
                case 1:
                    ViewHelper.setVisibleOrGone(viewHolder.newMarkText, Preferences.getBooleanPref(this.context, "NewMark_BadTV2", false));
                    break;
                case 2:
                    ViewHelper.setVisibleOrGone(viewHolder.newMarkText, Preferences.getBooleanPref(this.context, "NewMark_Monitor", false));
                    break;
                case 3:
                    ViewHelper.setVisibleOrGone(viewHolder.newMarkText, Preferences.getBooleanPref(this.context, "NewMark_Moire", false));
                    break;
                case 4:
                    ViewHelper.setVisibleOrGone(viewHolder.newMarkText, Preferences.getBooleanPref(this.context, "NewMark_Negative2", false));
                    break;
            }
        }
        if (this.background == null) {
            // Clearing the tag makes any task still running for this view fail the tag check in
            // onPostExecute, so its result cannot replace the preset drawable.
            if (n < this.defaultThumbs.size()) {
                viewHolder.thumb.setTag(null);
                viewHolder.thumb.setImageResource((int) this.defaultThumbs.get(n));
            } else {
                final String localPath = filterThumb.getThumbPath();
                final android.graphics.Bitmap value = this.bitmapCache.get(localPath);
                // On a cache miss the placeholder is shown and a new task is tagged onto the view
                // and queued; on a hit the cached bitmap is set directly.
                this.cancelStaleTask((ImageView) viewHolder.thumb, localPath);
                if (value == null) {
                    viewHolder.thumb.setImageResource(R.drawable.rd);
                    AsyncLoadTask task = new ThumbLoadTask(viewHolder.thumb, localPath, filterThumb, this.bitmapCache);
                    viewHolder.thumb.setTag(task);
                    task.executeOnExecutor(this.executor, new Void[0]);
                }
                if (BitmapUtils.isValid((Bitmap) value)) {
                    viewHolder.thumb.setImageBitmap(value);
                }
            }
        } else {
            // Cache key and task path: pathPrefix plus the item name, so prefix "bg_" and name
            // "Sepia" give "bg_Sepia". A remote item with a thumbnail path whose lookup file is
            // not on disk uses that thumbnail path instead.
            String s = this.pathPrefix + filterThumb.getName();
            if (filterThumb.getRemoteUrl() != null && filterThumb.getThumbPath() != null && !FileUtils.exists(filterThumb.getParams().getLookupPath())) {
                s = filterThumb.getThumbPath();
            }
            final android.graphics.Bitmap value2 = this.bitmapCache.get(s);
            this.cancelStaleTask((ImageView) viewHolder.thumb, s);
            if (BitmapUtils.isValid((Bitmap) value2)) {
                viewHolder.thumb.setImageBitmap(value2);
            } else if (BitmapUtils.isValid(this.background)) {
                viewHolder.thumb.setImageBitmap(this.background);
                AsyncLoadTask task = new ThumbLoadTask(viewHolder.thumb, s, filterThumb, this.bitmapCache);
                viewHolder.thumb.setTag(task);
                task.executeOnExecutor(this.executor, new Void[0]);
            }
        }
        viewHolder.overlay.setImageDrawable(null);
        // The checked background drawable is used only for a selected row other than 0.
        viewHolder.checkableItem.setBackground(CollageMakerApplication.getInstance().getResources().getDrawable((this.selectedIndex == n && n != 0) ? R.drawable.e0 : R.drawable.dz));
        viewHolder.checkableItem.setChecked(this.selectedIndex == n);
        // Row 0 shows only the overlay image, whose drawable depends on selection; thumbnail, card
        // and progress text are hidden, and when selected it also loses the checkable background.
        if (n == 0) {
            viewHolder.overlay.setImageResource((this.selectedIndex == 0) ? R.drawable.xr : R.drawable.xq);
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.thumb.setVisibility(View.GONE);
            viewHolder.progressText.setVisibility(View.GONE);
            viewHolder.cardView.setVisibility(View.GONE);
            if (this.selectedIndex == 0) {
                viewHolder.checkableItem.setBackground(null);
            }
        } else {
            // Grid mode marks the selected row with an overlay tinted by the item's color, plus
            // the progress number when its filter is adjustable.
            if (this.gridMode) {
                if (n == this.selectedIndex) {
                    viewHolder.overlay.setBackgroundColor(filterThumb.getColor());
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                    if (filterThumb.getParams().isFilterAdjustable()) {
                        viewHolder.progressText.setText(String.valueOf(this.progress));
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                }
            } else {
                viewHolder.cardView.setVisibility(View.VISIBLE);
                viewHolder.overlay.setVisibility(View.GONE);
                if (n == this.selectedIndex) {
                    // Reversed items show progress offset by 50: progress 80 shows 30, progress 20
                    // shows -30.
                    int progress = this.progress;
                    if (filterThumb.isReversed()) {
                        progress -= 50;
                    }
                    // Progress text appears only when showProgress is false, the strength is
                    // adjustable and the effect is enabled.
                    if (this.showProgress) {
                        viewHolder.progressText.setVisibility(View.GONE);
                    } else if (filterThumb.getParams().isStrengthAdjustable() && filterThumb.getParams().isEffectEnabled()) {
                        viewHolder.progressText.setText(String.valueOf(progress));
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressText.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Partial bind for a payload list containing "progress": only the overlay and progress text of
     * row n change, with the same minus-50 rule for reversed items. In list mode this path tints
     * the overlay for the selected strength-adjustable row. Any other payload falls back to a full
     * bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int n, final List<Object> list) {
        if (list.contains("progress")) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final FilterItem filterThumb = this.items.get(n);
            int n2 = this.progress;
            if (filterThumb.isReversed()) {
                n2 -= 50;
            }
            if (this.gridMode) {
                if (n == this.selectedIndex && filterThumb.getParams().isFilterAdjustable()) {
                    viewHolder.overlay.setBackgroundColor(filterThumb.getColor());
                    viewHolder.overlay.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setText(String.valueOf(n2));
                    viewHolder.progressText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.overlay.setVisibility(View.GONE);
                    viewHolder.progressText.setVisibility(View.GONE);
                }
            } else if (n == this.selectedIndex && filterThumb.getParams().isStrengthAdjustable()) {
                viewHolder.overlay.setBackgroundColor(filterThumb.getColor());
                viewHolder.overlay.setVisibility(View.VISIBLE);
                viewHolder.progressText.setText(String.valueOf(n2));
                viewHolder.progressText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.overlay.setVisibility(View.GONE);
                viewHolder.progressText.setVisibility(View.GONE);
            }
        } else {
            this.onBindViewHolder(holder, n);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int n) {
        // Every view type inflates the same layout; the view type argument is not read.
        return new ViewHolder(StringUtils.inflate(viewGroup, R.layout.ax, viewGroup, false));
    }

    /**
     * Shuts the executor down and clears the field; tasks already submitted still run under
     * ExecutorService rules, and a second call does nothing.
     */
    public void release() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor = null;
        }
    }

    /**
     * Selects the first item whose filter id equals n; with no match selectedIndex keeps its
     * value. Nothing is notified, so the caller must refresh the affected rows.
     */
    public void selectByIdentifier(final int n) {
        int n2 = 0;
        for (final FilterItem filterThumb : this.items) {
            if (filterThumb.getParams().getFilterId() == n) {
                this.selectedIndex = n2;
                break;
            }
            ++n2;
        }
    }

    /**
     * Stores the given list reference itself and redraws every row.
     */
    public void setItems(final java.util.List<FilterItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * Only stores the flag; it takes effect on the next bind of the selected row.
     */
    public void setProgressVisible(final boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Stores the new index without notifying; callers must rebind the old and new rows to move the
     * highlight.
     */
    public void setSelected(final int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    public int getSelected() { return selectedIndex; }

    /**
     * Finds the first item whose group name plus file name equals the key, ignoring case:
     * "retrovhs01" matches group "Retro" with file "VHS01". Returns -1 when nothing matches or the
     * list is null.
     */
    public int indexOfKey(final String anotherString) {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); ++i) {
                final FilterItem filterThumb = this.items.get(i);
                if (anotherString.equalsIgnoreCase(filterThumb.getGroupName() + filterThumb.getFileName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Loads one thumbnail in the background. The view is held weakly so a pending task does not
     * keep a detached view alive; path is both the cache key and what cancelStaleTask compares.
     */
    private class ThumbLoadTask extends AsyncLoadTask {
        private final WeakReference<ImageView> downloadThumb;
        private final BitmapCache2 cache;
        private final String path;
        private final FilterItem item;

        ThumbLoadTask(final ImageView imageView, final String path, final FilterItem filterThumb, final BitmapCache2 cache) {
            this.downloadThumb = new WeakReference<>(imageView);
            this.path = path;
            this.item = filterThumb;
            this.cache = cache;
            FilterAdapter.this.pendingTasks.add(this);
        }

        /**
         * Copies the downloaded file into the group's filter directory as "thumb" plus the file
         * name plus ".jpg" unless the package sets noExt (file "vhs01" gives "thumbvhs01.jpg"),
         * then decodes that copy. Returns null when the download is missing or empty, the
         * directory cannot be made, the copy fails or an exception is thrown.
         */
        private android.graphics.Bitmap downloadBitmap() {
            final java.io.File value = this.downloadThumb();
            if (value != null && value.length() > 0L) {
                final java.io.File value2 = new java.io.File(StoragePaths.getFilterPath(this.item.getGroupName()));
                if (value2.exists() || value2.mkdirs()) {
                    final StringBuilder startBuilder = StringUtils.newBuilder("thumb");
                    startBuilder.append(this.item.getFileName());
                    String s;
                    if (this.item.getPackage().noExt) {
                        s = "";
                    } else {
                        s = ".jpg";
                    }
                    startBuilder.append(s);
                    final java.io.File file = new java.io.File(value2, startBuilder.toString());
                    try {
                        if (FileUtils.copyFile(value.getAbsolutePath(), file.getAbsolutePath())) {
                            return BitmapUtils.decodeUri(FilterAdapter.this.context, Uri.fromFile(file), new BitmapFactory.Options());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * The URL is the package's thumbBaseUrl, the file name and an optional ".jpg", with the
         * package cast to FilterItem2. Integer.MIN_VALUE for both sides asks Glide for the
         * original size, and get() blocks until the file is ready, so this runs only from
         * doInBackground. Failures are logged and return null.
         */
        private java.io.File downloadThumb() {
            java.io.File file = null;
            try {
                file = (File) Glide.with(FilterAdapter.this.context).load(((FilterItem2) this.item.getPackage()).thumbBaseUrl + this.item.getFileName() + (item.getPackage().noExt ? "" : ".jpg")).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception ex) {
                Logger2.warn("FilterAdapter", StringUtils.newBuilder("download thumb failed : ").append(ex.getMessage()).toString());
                ex.printStackTrace();
            }
            return file;
        }

        /**
         * With a valid background, a remote item is rendered when its lookup file exists, else
         * decoded from its thumbnail file, else downloaded when it has a package, else rendered
         * when it has a filter name. A local item returns the background itself for the original
         * filter and a rendered copy otherwise. With an invalid background only remote items can
         * yield a bitmap.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            LOCK.lock();
            Bitmap bitmap = null;
            try {
                if (BitmapUtils.isValid(FilterAdapter.this.background)) {
                    if (item.getRemoteUrl() != null) {
                        if (FileUtils.exists(item.getParams().getLookupPath())) {
                            // Each render releases the previous applyer and builds a fresh one on
                            // the background; LOCK keeps tasks from overlapping on this shared
                            // field.
                            if (FilterAdapter.this.filter != null) {
                                FilterAdapter.this.filter.release();
                                FilterAdapter.this.filter = null;
                            }
                            FilterAdapter.this.filter = new ImageFilterApplyer(FilterAdapter.this.context);
                            FilterAdapter.this.filter.setBitmap(FilterAdapter.this.background);
                            FilterAdapter.this.filter.setFilter(this.item.getParams());
                            bitmap = FilterAdapter.this.filter.getFilteredBitmap();
                        } else if (FileUtils.exists(item.getThumbPath())) {
                            bitmap = BitmapUtils.decodeUri(FilterAdapter.this.context, FileUtils.toUri(item.getThumbPath()), new BitmapFactory.Options());
                            // A failed decode falls back to the plain background so the row still
                            // shows an image.
                            if (bitmap == null) {
                                Logger2.warn("FilterAdapter", "doInBackground bmp = null");
                                bitmap = FilterAdapter.this.background;
                            }
                        } else {
                            if (item.getPackage() != null) {
                                bitmap =  downloadBitmap();
                            } else if (!TextUtils.isEmpty(item.getParams().getFilterName())) {
                                if (FilterAdapter.this.filter != null) {
                                    FilterAdapter.this.filter.release();
                                    FilterAdapter.this.filter = null;
                                }
                                FilterAdapter.this.filter = new ImageFilterApplyer(FilterAdapter.this.context);
                                FilterAdapter.this.filter.setBitmap(FilterAdapter.this.background);
                                FilterAdapter.this.filter.setFilter(this.item.getParams());
                                bitmap = FilterAdapter.this.filter.getFilteredBitmap();
                            }
                        }
                    } else {
                        if (this.item.getParams().isOriginal()) {
                            bitmap = FilterAdapter.this.background;
                        } else {
                            if (FilterAdapter.this.filter != null) {
                                FilterAdapter.this.filter.release();
                                FilterAdapter.this.filter = null;
                            }
                            FilterAdapter.this.filter = new ImageFilterApplyer(FilterAdapter.this.context);
                            FilterAdapter.this.filter.setBitmap(FilterAdapter.this.background);
                            FilterAdapter.this.filter.setFilter(this.item.getParams());
                            bitmap = FilterAdapter.this.filter.getFilteredBitmap();
                        }
                    }
                } else {
                    Logger2.warn("FilterAdapter", "Bitmap is recycled:" + path);
                    if (item.getRemoteUrl() != null) {
                        if (FileUtils.exists(item.getThumbPath())) {
                            bitmap = BitmapUtils.decodeUri(FilterAdapter.this.context, FileUtils.toUri(item.getThumbPath()), new BitmapFactory.Options());
                        } else if (item.getPackage() != null) {
                            bitmap = downloadBitmap();
                        }
                    }
                }
            } finally {
                // Released in finally so an exception in a render or download cannot leave later
                // tasks blocked.
                LOCK.unlock();
            }
            return bitmap;
        }

        /**
         * Removes the task from pendingTasks first. A result that is neither cancelled nor null is
         * cached under path unless it is the background itself, and is shown only if the view
         * still exists and its tag still points to this task, since a recycled view may belong to
         * another row by then.
         */
        @Override
        protected void onPostExecute(final Object o) {
            final android.graphics.Bitmap bitmap = (android.graphics.Bitmap) o;
            FilterAdapter.this.pendingTasks.remove(this);
            if (!this.isCancelled() && bitmap != null) {
                if (bitmap != FilterAdapter.this.background) {
                    this.cache.put(this.path, bitmap);
                }
                ImageView downloadThumb = this.downloadThumb.get();
                if (downloadThumb != null && downloadThumb.getTag() == this) {
                    downloadThumb.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Subviews of one row, looked up once from the inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumb;
        AppCompatImageView overlay;
        CircularProgressView circularProgress;
        ImageView badge;
        public TextView newMarkText;
        AppCompatImageView newMarkIcon;
        TextView progressText;
        CheckableLayout checkableItem;
        CardView cardView;
        AppCompatImageView typeIcon;

        ViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(R.id.k7);
            this.overlay = itemView.findViewById(R.id.k8);
            this.circularProgress = itemView.findViewById(R.id.ly);
            this.badge = itemView.findViewById(R.id.lz);
            this.newMarkIcon = itemView.findViewById(R.id.ok);
            this.progressText = itemView.findViewById(R.id.z2);
            this.typeIcon = itemView.findViewById(R.id.n0);
            this.newMarkText = itemView.findViewById(R.id.pb);
            this.checkableItem = itemView.findViewById(R.id.h8);
            this.cardView = itemView.findViewById(R.id.gw);
        }
    }
}
