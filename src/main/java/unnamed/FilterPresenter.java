/*
 * Drives the filter panel of a photo editor: it prepares the current image item, fills the filter
 * strip with thumbnails and, when asked, replaces filter settings whose filter or effect is not
 * available. onCreate saves the selected grid item's state and clears selection.
 * loadOrUpdateFilter may then clone the panel's parameters with the filter and effect ids zeroed,
 * apply them to the grid item in the background through restoreFreeFilter, and reset the panel to
 * them. It then shows a thumbnail taken from the shared BitmapCache2 or decoded, cropped and
 * scaled by LoadImageTask. pendingRestoreItems holds the items chosen for restoring until
 * onDestroy clears it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.filter.FilterManager;
import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.filter.ISGPUFilter;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.LoadImageTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class FilterPresenter extends BaseImagePresenter<FilterFragmentView> {

    /**
     * Grid items whose applied filter or effect is not available; null until a restore runs, and
     * when graphicsItem was null at that time.
     */
    private List<GridImageItem> pendingRestoreItems;

    public void onPause() {
    }

    @Override
    public boolean onDestroy() {
        // Dropped before the superclass teardown so the presenter no longer holds the items once
        // it is destroyed.
        pendingRestoreItems = null;
        super.onDestroy();
        // Always reports false to the caller, unlike onCreate, which always reports true.
        return false;
    }

    @Override
    public String getTag() {
        return "ImageFilterPresenter";
    }

    public void destroy() {
        Logger2.log("ImageFilterPresenter", "destroy filter presenter");
    }

    @Override
    public boolean onCreate(Intent intent, Bundle savedInstance, Bundle extras) {
        // Stores the selected item's state in its bundle before the panel changes anything, so the
        // item can be restored from it later.
        if (graphicsItem != null) {
            graphicsItem.saveToBundle();
        }
        ItemUtils.clearSelection();
        view.setEditLayoutProgress(1);
        return true;
    }

    /**
     * 加载或更新滤镜面板
     *
     * @param restore 是否恢复自由滤镜
     * @param cache   滤镜缩略图缓存
     */
    public void loadOrUpdateFilter(boolean restore, BitmapCache2 cache) {
        Logger2.log("TesterLog-Filter", "开始加载或更新滤镜界面");
        // Old thumbnails are cleared first, so the panel is filled only from the cache or the
        // loader below.
        view.clearFilterCache();
        // 更新滤镜列表
        view.showEditLayout();
        if (restore) {
            // 恢复之前使用的自由滤镜
            view.getType();
            // The restore works only from the parameters the view holds; with no item there,
            // restoring is skipped, but the thumbnail is still loaded.
            final FilterItem filterItem = view.getFilterItemFromParams();
            if (filterItem == null) {
                Logger2.log("ImageFilterPresenter", "processRestoreFilter failed: filter == null || effect == null");
            } else {
                // An item with an empty package id ends the restore here.
                if (TextUtils.isEmpty(filterItem.getPackageId())) {
                    Logger2.log("ImageFilterPresenter", "processRestoreFilter no need restore, all free filter");
                } else {
                    // The restore goes on only when the item is not available for this context.
                    final boolean isFilterNeedCharge = !FilterFactory.isItemAvailable(context, filterItem);
                    Logger2.log("ImageFilterPresenter", "isFilterNeedCharge=" + isFilterNeedCharge);
                    if (!isFilterNeedCharge) {
                        Logger2.log("ImageFilterPresenter", "processRestoreFilter no need restore, all charged filter");
                    } else {
                        // A labelled block, so a failed clone can leave the whole restore (item
                        // update and view reset) with a single break while the thumbnail loading
                        // below still runs.
                        restoreFilter:
                        {
                            final FilterParams filterParams;
                            try {
                                // A clone is edited so the item's own parameters keep their ids.
                                // With filter id 0, effect id 0 and a null unlock name, every
                                // other setting is carried over as it was.
                                filterParams = filterItem.getParams().clone();
                                filterParams.setFilterId(0);
                                filterParams.setEffectId(0);
                                filterParams.setUnlockName((String) null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                break restoreFilter;
                            }
                            // Stays null when there is no grid item, so the size check below
                            // treats that case like an empty list.
                            List<GridImageItem> gridItemList = null;
                            if (graphicsItem == null) {
                                Logger2.log("ImageFilterPresenter", "findApplyChargedFilterItems failed, mGridImageItem == null");
                            } else {
                                gridItemList = new ArrayList<>();
                                ISGPUFilter gpuFilter = graphicsItem.getGpuFilter();
                                // A grid item with no GPU filter, or no parameters, is not added,
                                // and the list stays empty.
                                if (gpuFilter != null && gpuFilter.getFilterParams() != null) {
                                    //所有滤镜
                                    Map<Integer, FilterItem> filters = FilterManager.getInstance().getFilterMap();
                                    //滤镜参数
                                    FilterParams params = gpuFilter.getFilterParams();
                                    FilterItem f1 = filters.get(params.getFilterId());
                                    FilterItem f2 = filters.get(params.getEffectId());

                                    // The item is added when either id fails the check. For
                                    // example, an available filter with an unavailable effect
                                    // still adds it.
                                    if (!FilterFactory.isItemAvailable(context, f1) || !FilterFactory.isItemAvailable(context, f2)) {
                                        gridItemList.add(graphicsItem);
                                    }
                                }
                                Logger2.log("ImageFilterPresenter", "findApplyChargedFilterItems, size=" + gridItemList.size());
                            }
                            // The result is kept on the presenter as well, so onDestroy can drop
                            // it.
                            pendingRestoreItems = gridItemList;
                            Logger2.log("ImageFilterPresenter", "mDstRestoreItems : " + pendingRestoreItems);
                            if (pendingRestoreItems != null && pendingRestoreItems.size() > 0) {
                                // Copied to a local before the lambda captures it. The background
                                // work then uses this list even if onDestroy clears the field
                                // before it runs.
                                List<GridImageItem> restoreItems = pendingRestoreItems;
                                view.hideEditLayout();
                                // 在后台线程恢复自由滤镜，完成后在主线程刷新界面
                                Callable<Boolean> callable = () -> restoreFreeFilter(restoreItems, 0, filterParams);
                                // restoreFreeFilter runs on a worker thread and the result
                                // arrives on the main thread. The progress UI is hidden whatever
                                // boolean comes back.
                                ThreadPools.execute(() -> {
                                    try {
                                        callable.call();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The view calls are posted through mainHandler, so they run
                                    // on that handler's thread and not on the pool thread, whether
                                    // restoreFreeFilter returned true, false or threw.
                                    mainHandler.post(() -> {
                                        view.hideLoadingView();
                                        view.setEditLayoutProgress(15);
                                    });
                                });
                            }
                            // The panel is reset and reselected even when no grid item needed
                            // restoring. This keeps it in line with the cleaned parameters.
                            view.resetFilter();
                            // Type 0 looks up the position of the filter id, and any other type
                            // the effect id. Both ids were set to 0 above, so this selects the
                            // entry for id 0.
                            view.selectItem(view.getType() == 0
                                    ? view.findPosition(filterParams.getFilterId())
                                    : view.findPosition(filterParams.getEffectId()));
                            try {
                                Logger2.log("ImageFilterPresenter", "mView.setFreeFilterProperty = " + filterParams);
                                // The view gets a fresh clone, so later edits in the panel cannot
                                // change the instance shared with the background restore.
                                view.onFilterParamsChanged(filterParams.clone());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        ImageItem2 imageItem = ItemUtils.getImageItem();
        if (imageItem != null) {
            final Uri uri = imageItem.getImageUri();

            // Thumbnails are cached under the image's encoded path, while the view receives that
            // path with "_" appended as its tag.
            Bitmap cachedBitmap = cache.get(uri.getEncodedPath());
            if (BitmapUtils.isValid(cachedBitmap)) {
                // 使用缓存的缩略图显示滤镜缩略图面板
                String thumbnailsTag = uri.getEncodedPath() + "_";
                //用于获取和调整Item的滤镜
                ISGPUFilter gpuFilter = imageItem.getGpuFilter();
                // With no GPU filter, a fresh FilterParams is passed so the view never receives
                // null parameters from this branch.
                FilterParams param = gpuFilter == null ? new FilterParams() : gpuFilter.getFilterParams();

                view.onFilterLoaded(thumbnailsTag, param, cachedBitmap);
            } else {
                // 加载滤镜缩略图
                new LoadImageTask(context, imageItem.getSampleSize(), bitmap -> {
                    // The current image item is read again when the decode finishes, because it
                    // may have changed or gone while loading.
                    ImageItem2 item = ItemUtils.getImageItem();
                    // 如果位图不为空，显示该缩略图
                    if (bitmap != null && item != null) {
                        Logger2.log("TesterLog-Filter", "启动滤镜界面");
                        ISGPUFilter gpuFilter = item.getGpuFilter();

                        // The crop is applied before scaling, so the thumbnail and the cached copy
                        // show the cropped area.
                        ISCropFilter cropFilter = item.getCropFilter();
                        if (cropFilter != null) {
                            bitmap = cropFilter.applyCrop(bitmap);
                        }

                        String thumbnailsTag = uri.getEncodedPath() + "_";
                        //创建缩放图片
                        Context context = FilterPresenter.this.context;
                        int w = context.getResources().getDimensionPixelSize(R.dimen.gg);
                        int h = context.getResources().getDimensionPixelSize(R.dimen.gf);
                        // These are the scale factors that would fit each side of the bitmap to
                        // the target box.
                        float sx = w / (bitmap.getWidth() * 1.0f);
                        float sy = h / (bitmap.getHeight() * 1.0f);
                        // The larger factor wins and the other side is recomputed from the aspect
                        // ratio, so the thumbnail covers the box. For example, with a 100x100 box
                        // and a 200x100 bitmap, sx is 0.5 and sy is 1, so w becomes 200 and the
                        // result is 200x100.
                        if (sx > sy) {
                            h = Math.round(w * 1.0f * bitmap.getHeight() / bitmap.getWidth());
                        } else {
                            w = Math.round(h * 1.0f * bitmap.getWidth() / bitmap.getHeight());
                        }
                        Bitmap thumbnails = Bitmap.createScaledBitmap(bitmap, w, h, true);
                        // createScaledBitmap can hand back the source when no scaling is needed.
                        // The source is only recycled when a new bitmap came back, so the
                        // thumbnail is never recycled.
                        if (thumbnails != bitmap) {
                            BitmapUtils.recycle(bitmap);
                        }
                        //用于获取和调整Item的滤镜
                        FilterParams filterParams = gpuFilter == null ? new FilterParams() : gpuFilter.getFilterParams();
                        Logger2.log("ImageFilterPresenter", "processLoadThumbImageForFilter-thumbnailBmp:" + thumbnails);
                        // Storing the cropped, scaled thumbnail lets the next call take the cache
                        // branch above and skip decoding.
                        cache.put(uri.getEncodedPath(), thumbnails);

                        view.onFilterLoaded(thumbnailsTag, filterParams, thumbnails);
                    } else {
                        Logger2.log("TesterLog-Filter", "启动滤镜界面时发生-OOM异常");
                        AppUtils.logException(new IllegalStateException("bitmap = " + bitmap + ", item = " + item));
                    }
                    // Runs after both success and failure, so the edit layout comes back even when
                    // decoding returned no bitmap.
                    view.showEditLayout();
                }).execute(new Uri[]{uri});
            }
        }
    }

    /**
     * 将自由滤镜参数应用到给定的图片项并重新加载图片
     *
     * @return 全部成功时返回 true，发生 OOM 或克隆失败时返回 false
     */
    public Boolean restoreFreeFilter(List items, int mode, FilterParams filterParams) {
        // The int mode is cut to a byte for setFilterMode; the caller above passes 0.
        byte filterMode = (byte) mode;
        boolean success;
        try {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                ImageItem2 item = (GridImageItem) iterator.next();
                item.getGpuFilter().setFilterMode(filterMode);
                // Each item gets its own clone, so no two items share one mutable parameter
                // object.
                item.getGpuFilter().setFilterParams(filterParams.clone());
                item.reloadImage();
                Logger2.log("ImageFilterPresenter", "restoreFreeFilter, reloadImageSuccess=" + item.getGpuFilter().getFilterParams());
            }
            Logger2.log("ImageFilterPresenter", "restoreFreeFilter, reloadImageSuccess=");
            success = true;
        } catch (OutOfMemoryError e) {
            Logger2.logError("ImageFilterPresenter", "restoreFreeFilter occur an oom!", e);
            success = false;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            success = false;
        }
        // Every item in the list is cast to GridImageItem, so the caller must pass only such
        // items.
        return success;
    }
}
