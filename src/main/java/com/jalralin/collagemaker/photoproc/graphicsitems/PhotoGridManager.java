/*
 * Loads the collage's main grid image in the background and renders all items into one bitmap that
 * is written to disk as a JPEG. A single instance, built from the application context, owns both
 * background tasks, runs them on its own executor and posts cancelled load results to the main
 * thread through a handler. loadPhotoGrid starts a LoadGridTask that fills the grid image item
 * and, when a crop filter was set beforehand, rebuilds the shared TransformState. savePhotoGrid
 * logs which features were used and starts a SaveImageTask that tries smaller output sizes until a
 * save succeeds. The static canvas rectangle set through applyCanvasSize is read by both paths,
 * and cancelTasks stops whichever task is running.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalralin.collagemaker.appdata.AnalyticsEvent;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.ISCropFilter;

import torsavia.photoeditor.turbojpeg.TurboJpegEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import unnamed.AppUtils;
import unnamed.BaseImagePresenter;
import unnamed.BitmapUtils;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.FilterParams;
import unnamed.ImageUtils;
import unnamed.Logger2;
import unnamed.StringUtils;
import unnamed.TransformState;
import unnamed.ViewHelper;

public class PhotoGridManager {
    /**
     * Canvas bounds in pixels; static, so every caller sees the size set last by setCanvasSize or
     * applyCanvasSize, and the load task reads it to fit the image.
     */
    private static final Rect canvasRect = new Rect();
    private static PhotoGridManager instance;
    private Context context;
    /**
     * Crop filter from setCropFilter; the next load task applies it and then clears it, so
     * applyCanvasSize only does its crop resizing while the filter is still pending.
     */
    private ISCropFilter cropFilter;
    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * Output path, kept across saves: once set, a later save deletes and rewrites the same file
     * unless setSavedImagePath changes it.
     */
    private String savedImagePath;
    private LoadGridTask loadTask;
    private SaveCallback saveListener;
    private SaveImageTask saveTask;
    /**
     * True from loadPhotoGrid until the load task's onPostExecute or cancelTasks.
     */
    private boolean loading;

    private PhotoGridManager(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        executor = AsyncLoadTask.createExecutor(1);
    }

    public static void setCanvasSize(int width, int height) {
        canvasRect.set(0, 0, width, height);
    }

    public static Rect getCanvasRect() {
        return canvasRect;
    }

    /**
     * Frees the current image item's resources; does nothing when there is no image item.
     */
    private void releaseGridItem() {
        if (ItemUtils.getImageItem() == null)
            return;
        ItemUtils.getImageItem().releaseResources();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Returns 0 on success or an error code: 256 when external storage is not mounted, 257 when
     * androidx.core.app.c.a rejects the save path with 50, 258 or 259 on file or I/O errors, 261
     * after every size from the start index failed, and 260 for an exception escaping the outer
     * try.
     */
    private int saveImageToPath(String imageSavePath) {
        try {
            long startTime = System.currentTimeMillis();
            if (!Environment.getExternalStorageState().equals("mounted")) {
                Logger2.debug("PhotoGridManager", "保存图片时发现SD卡未挂载");
                return 256;
            }
            if (!androidx.core.app.c.a(Preferences.getSavePath(context), 50L)) {
                Logger2.debug("PhotoGridManager", "保存图片时发现没有充分的磁盘空间");
                return 257;
            }
            int startIndex;
            // Start index 0 when high resolution is enabled and androidx.core.app.c.f returns at
            // least 2048; otherwise index 5.
            if (!Preferences.isHighResolutionEnabled(context) || androidx.core.app.c.f(context) < 2048) {
                startIndex = 5;
            } else {
                startIndex = 0;
            }
            int i = startIndex;
            ImageItem2 imageItem = (ImageItem2) ItemUtils.getImageItem();
            // Moves the start index forward once for each later table entry that is larger than
            // the item's bound size. For example, with entries 4000, 3000, 2000 from the start
            // index and a bound size of 2500, 4000 exceeds it, 3000 adds one step and 2000 does
            // not, so saving starts at 3000. saveBitmapWithSize still caps the size at the bound
            // size.
            if (imageItem != null && imageItem.getBoundSize() < ImageUtils.SIZE_STEPS[i]) {
                startIndex = i;
                while (i < ImageUtils.SIZE_STEPS.length - 1) {
                    i++;
                    if (ImageUtils.SIZE_STEPS[i] > imageItem.getBoundSize()) {
                        startIndex++;
                    }
                }
            } else {
                startIndex = i;
            }
            i = startIndex;
            // Step down through the size table until one save succeeds
            while (i < ImageUtils.SIZE_STEPS.length) {
                try {
                    // A non-zero result, such as 260 from a failed JPEG write, moves on to the
                    // next size; saveBitmapWithSize also returns 0 when the save task is
                    // cancelled, which ends the loop here.
                    if (saveBitmapWithSize(ImageUtils.SIZE_STEPS[i], imageSavePath) == 0) {
                        Logger2.debug("PhotoGridManager", "成功：保存图片");
                        ViewHelper.logSelectContent(context, "Save_Time", String.valueOf(System.currentTimeMillis() - startTime));
                        return 0;
                    }
                } catch (OutOfMemoryError e) {
                    androidx.core.app.c.l("PhotoGridManager");
                } catch (FileNotFoundException e1) {
                    return 258;
                } catch (IOException e2) {
                    return 259;
                } catch (Exception e3) {
                    AppUtils.logException(e3);
                } catch (Throwable t) {
                    AppUtils.logException(t);
                }
                i++;
            }
            if (i == ImageUtils.SIZE_STEPS.length) {
                Logger2.debug("PhotoGridManager", "失败：保存图片时降级到最小也发生OOM");
                return 261;
            }
        } catch (Exception e4) {
            e4.printStackTrace();
            AppUtils.logException(e4);
        }
        Logger2.debug("PhotoGridManager", "失败：保存图片时发生其他异常");
        return 260;
    }

    /**
     * Lazily creates the shared instance; the context passed on later calls is ignored.
     */
    public static PhotoGridManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoGridManager(context);
        }
        return instance;
    }

    public void setSavedImagePath(String path) {
        this.savedImagePath = path;
    }

    /**
     * Sizes the main grid image item to width by height and records that as the canvas size.
     * Returns false when no grid item existed and a new one was created and added to the holder,
     * true when an existing one was resized.
     */
    public boolean applyCanvasSize(int width, int height) {
        ItemHolder itemHolder = ItemHolder.getInstance();
        boolean updated;
        GridImageItem imageItem = (GridImageItem) itemHolder.imageItem;
        if (imageItem == null) {
            imageItem = new GridImageItem();
            imageItem.context = context;
            itemHolder.addItem(imageItem);
            updated = false;
        } else {
            updated = true;
        }
        imageItem.setWidth(width);
        imageItem.height = height;
        // While a crop filter is pending, the current image item also gets the new size as its
        // maximum and its layout is rebuilt from its existing grid points at that size.
        if (cropFilter != null) {
            BaseItem imageItem2 = ItemUtils.getImageItem();
            if (imageItem2 instanceof GridImageItem) {
                GridImageItem gridImageItem2 = (GridImageItem) imageItem2;
                gridImageItem2.setMaxWidth(width);
                gridImageItem2.setMaxHeight(height);
                gridImageItem2.setWidth(width);
                gridImageItem2.height = height;
                gridImageItem2.createLayout(gridImageItem2.gridLayout.getPoints(), width, height, true);
            }
        }
        setCanvasSize(width, height);
        return updated;
    }

    public void setCropFilter(ISCropFilter filter) {
        cropFilter = filter;
    }

    /**
     * Starts a new background load, cancelling an unfinished previous one first. loadCallback must
     * be a BaseImagePresenter, since it is cast to one here and in the task; reload selects
     * reloadImage over initFromImageUri, and a non-null imagePath with reload false replaces the
     * grid item's image in onPreExecute.
     */
    public void loadPhotoGrid(String imagePath, boolean reload, LoadCallback loadCallback) {
        Logger2.debug("PhotoGridManager", "loadPhotoGridTask");
        if (loadTask != null && !loadTask.isCancelled()) {
            Logger2.debug("PhotoGridManager", StringUtils.createBuilder("------------ Cancel thread, thread status:").append(loadTask.getStatus()).append("---------------").toString());
            loadTask.cancel(true);
            loadTask = null;
        }
        loading = true;
        if (loadCallback != null) {
            ((BaseImagePresenter) loadCallback).resetView(1);
        }
        loadTask = new LoadGridTask(imagePath, reload, loadCallback);
        loadTask.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Stops any running load and save. The load task's callback is cleared so no result reaches
     * the presenter; a cancelled save releases the grid item here under the class lock, because
     * SaveImageTask skips that release once cancelled.
     */
    public void cancelTasks() {
        loading = false;
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask.setLoadCallback(null);
            loadTask = null;
            Logger2.debug("PhotoGridManager", "cancel PhotoGridLoadTask");
        }
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
            Logger2.debug("PhotoGridManager", "cancel SaveImageTask");
            synchronized (PhotoGridManager.class) {
                releaseGridItem();
            }
        }
    }

    /**
     * The listener is stored and the old file deleted even when gridContainerItem is null; in that
     * case nothing else happens and onSaveComplete is never called.
     */
    public void savePhotoGrid(SaveNameProvider gridContainerItem, SaveCallback saveCallback) {
        saveListener = saveCallback;
        FileUtils.deleteFile(savedImagePath);
        if (gridContainerItem == null) {
            Logger2.debug("PhotoGridManager", "savePhotoGridTask failed: callback == null");
            return;
        }
        if (TextUtils.isEmpty(savedImagePath)) {
            savedImagePath = ImageUtils.buildImagePath(gridContainerItem.getDirectory(), gridContainerItem.getFileName(), false);
        }
        Logger2.debug("PhotoGridManager", StringUtils.createBuilder("mSavedImagePath:").append(savedImagePath).toString());
        if (saveListener != null) {
            saveListener.onSaveStart(true);
            saveListener.onSaveProgress(0);
        }
        // Resources are released before rendering; drawItems later calls loadFilteredBitmap on the
        // grid item at the output size.
        if (ItemUtils.getImageItem() != null) {
            ItemUtils.getImageItem().releaseResources();
        }
        ViewHelper.logAnalyticsEvent(context, AnalyticsEvent.total_save);
        if (AppState.isLoaded)
            ViewHelper.logSelectContent(context, "Save_From_Share", "EditMode");
        // Logs each warp photo's resource name, taken from androidx.core.app.c.j applied to its
        // image URI, and each emoji item's package name.
        for (BaseItem baseItem : ItemUtils.getItems()) {
            String resName = null;
            if (baseItem instanceof WarpPhotoItem) {
                resName = androidx.core.app.c.j(((WarpPhotoItem) baseItem).getImageUri().toString());
            } else if (baseItem instanceof EmojiItem) {
                resName = ((EmojiItem) baseItem).getPackageName();
            }
            if (resName != null) {
                ViewHelper.logSelectContent(context, "Save_Feature_Sticker", resName);
            }
        }
        // These casts require the image item to be present and an ImageItem2; a null item fails
        // here before any save task starts.
        if (((ImageItem2) ItemUtils.getImageItem()).rotation != 0)
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "Rotate90");
        if (ItemHolder.getInstance().stickerItems.size() != 0)
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "Emoji");
        if (ItemHolder.getInstance().textItems.size() != 0)
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "Text");
        if (((ImageItem2) ItemUtils.getImageItem()).cropFilter.isCropped())
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "Crop");
        if (ItemUtils.getSizeRatio() > 0) {
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "Frame");
            ViewHelper.logSelectContent(context, "Save_Feature_Frame", ItemUtils.getTextValue());
        }
        if (ItemUtils.getLightFxItem() != null) {
            ViewHelper.logSelectContent(context, "Save_Feature_Single", "LightFx");
            ViewHelper.logSelectContent(context, "Save_Feature_LightFx", FileUtils.getFileName(ItemUtils.getLightFxItem().getImageUri().toString()));
        }
        // Reading filter params is guarded so a failure there only skips the filter-related events
        // below.
        FilterParams filterParams = null;
        try {
            filterParams = ((ImageItem2) ItemUtils.getImageItem()).gpuFilter.getFilterParams();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (filterParams != null) {
            if (!filterParams.isDefault())
                ViewHelper.logSelectContent(context, "Save_Feature_Single", "Adjust");
            if (filterParams.getEffectName() != null) {
                ViewHelper.logSelectContent(context, "Save_Feature_Single", "Glitch");
                ViewHelper.logSelectContent(context, "Save_Feature_Glitch", filterParams.getEffectName());
            } else
                ViewHelper.logSelectContent(context, "Save_Feature_Glitch", "None");
            if (filterParams.getFilterName() != null) {
                ViewHelper.logSelectContent(context, "Save_Feature_Single", "Filter");
                ViewHelper.logSelectContent(context, "Save_Feature_Filter", filterParams.getFilterName());
            } else
                ViewHelper.logSelectContent(context, "Save_Feature_Filter", "None");
            // Filter and effect names are logged a second time under the material event.
            if (filterParams.getFilterName() != null) {
                ViewHelper.logSelectContent(context, "Save_Feature_Material", filterParams.getFilterName());
            }
            if (filterParams.getEffectName() != null) {
                ViewHelper.logSelectContent(context, "Save_Feature_Material", filterParams.getEffectName());
            }
            if (filterParams.isBrightnessChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Brightness");
            }
            if (filterParams.isAlphaChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Alpha");
            }
            if (filterParams.isContrastChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Contrast");
            }
            if (filterParams.isFadeChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Fade");
            }
            if (filterParams.isGrainChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Grain");
            }
            if (filterParams.isHighlightsChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Highlights");
            }
            if (filterParams.isHighlightsTintChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "HighlightsTint");
            }
            if (filterParams.isHueChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Hue");
            }
            if (filterParams.isSaturationChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Saturation");
            }
            if (filterParams.isShadowsChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Shadows");
            }
            if (filterParams.isShadowsTintChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "ShadowsTint");
            }
            if (filterParams.isSharpenChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Sharpen");
            }
            if (filterParams.isVignetteChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Vignette");
            }
            if (filterParams.isWarmthChanged()) {
                ViewHelper.logSelectContent(context, "Save_Feature_Adjust", "Warmth");
            }
        }
        // The task runs saveImageToPath on the executor and reports through saveListener when
        // done.
        saveTask = new SaveImageTask();
        saveTask.executeOnExecutor(executor, new Void[0]);
    }

    /**
     * Renders one attempt at imageSize, capped at the image item's bound size, and writes it to
     * imageSavePath. Returns 0 on success or when the save task is missing or cancelled, and 260
     * when the JPEG write fails or throws; an out-of-memory error is rethrown so saveImageToPath
     * tries the next size.
     */
    private int saveBitmapWithSize(int imageSize, String imageSavePath) throws FileNotFoundException {
        Logger2.debug("PhotoGridManager", "SaveImageWithSize=" + imageSize);
        Logger2.debug("PhotoGridManager", "保存图片-期望大小：" + imageSize);
        Point bitmapSize = null;
        ImageItem2 imageItem = (ImageItem2) ItemUtils.getImageItem();
        if (imageItem != null) {
            bitmapSize = ImageUtils.computeSize(imageItem, Math.min(imageSize, imageItem.getBoundSize()));
        }
        if (bitmapSize == null) {
            throw new InvalidParameterException("ImageSize is null");
        }
        Logger2.debug("PhotoGridManager", StringUtils.createBuilder("保存图片-结果大小：[宽，高]=[").append(bitmapSize.x).append(", ").append(bitmapSize.y).append("]").toString());
        // Checked before allocating, so a cancelled save never creates the large bitmap.
        if (saveTask == null || saveTask.isCancelled()) {
            return 0;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 3000 by 2000 result needs about 24 MB; failures
        // here are retried by the caller at smaller sizes.
        Bitmap bitmapResult = Bitmap.createBitmap(bitmapSize.x, bitmapSize.y, Bitmap.Config.ARGB_8888);
        if (bitmapResult == null) {
            throw new OutOfMemoryError("createbitmap == null");
        }
        try {
            if (saveListener != null) {
                saveListener.onSaveProgress(5);
            }
            drawItems(bitmapResult);
            System.gc();
        } catch (OutOfMemoryError e) {
            BitmapUtils.recycle(bitmapResult);
            System.gc();
            throw e;
        }
        // Cancellation during drawing discards the rendered bitmap without writing a file.
        if (saveTask == null || saveTask.isCancelled()) {
            BitmapUtils.recycle(bitmapResult);
            return 0;
        }

        try {
            if (!TurboJpegEngine.saveBitmap(bitmapResult, imageSavePath, true)) {
                return 260;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logException(e);
            return 260;
        }
        bitmapResult.recycle();
        System.gc();
        return 0;
    }

    /**
     * Draws every drawable item into canvasBitmap in holder order and reports progress. The grid
     * image item moves progress to 5, 45 and then 85 around loading and drawing; each other item
     * adds its share of the last 10 points. With one grid item and two others, itemCount is 3, so
     * the others report (int)(85 + 1/3 × 10) = 88 and (int)(85 + 2/3 × 10) = 91. Returns 0 both on
     * finishing and on cancellation.
     */
    private int drawItems(Bitmap canvasBitmap) {
        int itemCount = 0;
        BorderItem borderItem = ItemUtils.getBorderItem();
        ItemHolder itemHolder = ItemHolder.getInstance();
        // The border item is brought to front before the item list is read, so its place in the
        // drawing order is settled first.
        itemHolder.bringToFront(borderItem);
        for (BaseItem item : itemHolder.items) {
            if (item.isDrawable()) {
                itemCount++;
            }
        }
        int drawedCount = 0;
        for (BaseItem item : itemHolder.items) {
            if (saveTask == null || saveTask.isCancelled()) {
                return 0;
            }
            if (item.isDrawable()) {
                if (item instanceof GridImageItem) {
                    if (saveListener != null) {
                        saveListener.onSaveProgress((int) 5.0f);
                    }
                    item.loadFilteredBitmap(canvasBitmap.getWidth(), canvasBitmap.getHeight());
                    if (saveListener != null) {
                        saveListener.onSaveProgress((int) 45.0f);
                    }
                    ((GridImageItem) item).filterPaint = ((GridImageItem) item).paint;
                    item.drawInto(canvasBitmap);
                    if (saveListener != null) {
                        saveListener.onSaveProgress((int) 85.0f);
                    }
                } else {
                    item.drawInto(canvasBitmap);
                    drawedCount++;
                    if (saveListener != null) {
                        saveListener.onSaveProgress((int) ((((float) drawedCount) / itemCount) * 10.0f + 85.0f));
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Implementations are cast to BaseImagePresenter wherever they are used, so any other
     * implementation fails at the cast.
     */
    public interface LoadCallback {

    }

    /**
     * Receives save events: onSaveStart(true) and progress 0 at the start, progress up to 100,
     * then onSaveComplete with saveImageToPath's code and the output path.
     */
    public interface SaveCallback {
        void onSaveStart(boolean showDialog);

        void onSaveProgress(int percent);

        void onSaveComplete(int errorCode, String savedPath);
    }

    public interface SaveNameProvider {
        String getDirectory();

        String getFileName();
    }

    /**
     * Background load of the grid image item: applies any pending filter params and crop filter,
     * loads or reloads the image with one retry after out-of-memory, then rebuilds TransformState
     * when cropping inside a sized frame.
     */
    private class LoadGridTask extends AsyncLoadTask {
        private LoadCallback callback;
        private String imagePath;
        private boolean reload;

        LoadGridTask(String path, boolean reload, LoadCallback callback) {
            this.reload = reload;
            imagePath = path;
            this.callback = callback;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Logger2.debug("PhotoGridManager", "doInBackground--Start execute LoadGridImageItemTask");
            boolean loadResult = false;
            GridImageItem imageItem = (GridImageItem) ItemHolder.getInstance().imageItem;
            if (imageItem != null) {
                if (isCancelled()) {
                    Logger2.debug("PhotoGridManager", "LoadGridImageItemTask cancelled and return false");
                    return loadResult;
                }
                // Pending filter params are applied once and cleared, so a later load does not
                // apply them again.
                if (AppState.pendingTask != null) {
                    imageItem.gpuFilter.setFilterParams(AppState.pendingTask);
                    AppState.pendingTask = null;
                }
                // A crop filter forces initFromImageUri instead of reloadImage and resets the
                // item's matrix.
                if (cropFilter != null) {
                    Logger2.debug("PhotoGridManager", "doInBackground--setCropFilter");
                    reload = false;
                    imageItem.setCropFilter(cropFilter);
                    imageItem.matrix.reset();
                }
                try {
                    if (reload) {
                        imageItem.needsRelayout = false;
                        loadResult = imageItem.reloadImage();
                        Logger2.debug("PhotoGridManager", "GridContainerItem.reloadImage result: " + loadResult);
                    } else {
                        loadResult = imageItem.initFromImageUri();
                        Logger2.debug("PhotoGridManager", "GridContainerItem.init result: " + loadResult);
                    }

                } catch (OutOfMemoryError e) {
                    imageItem.releaseResources();
                    System.gc();
                    Logger2.debug("PhotoGridManager", DensityUtils.getExceptionString(e));
                    //重新加载
                    if (!loadResult) {
                        if (reload) {
                            loadResult = imageItem.reloadImage();
                        } else {
                            loadResult = imageItem.initFromImageUri();
                        }
                    }
                    Logger2.debug("PhotoGridManager", "occur OOM but again load, initResult:" + loadResult);
                }
                //根据网格重新计算旋转后的缩放旋转值
                if (cropFilter != null && ItemUtils.getSizeRatio() > 0.0f) {
                    TransformState.reset();
                    RectF getBounds = imageItem.gridLayout.getBoundsRect();
                    getBounds.inset(-2.0f, -2.0f);
                    float defaultIsoScaleWidth = (float) Math.round(getBounds.width());
                    float defaultIsoScaleHeight = (float) Math.round(getBounds.height());
                    TransformState.setSurfaceSize(canvasRect.width(), canvasRect.height());
                    float gridRatio = defaultIsoScaleWidth / defaultIsoScaleHeight;
                    float realImgRatio = ((float) imageItem.imageWidth) / ((float) imageItem.imageHeight);
                    float vwidth = (float) canvasRect.width();
                    float vheight = vwidth / realImgRatio;
                    if (realImgRatio < ItemUtils.getSizeRatio()) {
                        vheight = (float) canvasRect.height();
                        vwidth = vheight * realImgRatio;
                    }
                    TransformState.setScale(gridRatio > realImgRatio ? defaultIsoScaleWidth / vwidth : defaultIsoScaleHeight / vheight);
                    TransformState.setRotation(imageItem.rotation);
                    TransformState.setFlip(imageItem.flipHorizontal, imageItem.flipVertical);
                    TransformState.translateBy(getBounds.centerX() - (((float) canvasRect.width()) / 2.0f), getBounds.centerY() - (((float) canvasRect.height()) / 2.0f));
                }
                // Cleared so only this load applies the crop; this happens only when an image item
                // exists.
                cropFilter = null;
            }
            Logger2.debug("PhotoGridManager", "Finished execute LoadGridImageItemTask");
            // A cancelled task still posts its result to the presenter on the main thread; the
            // callback is checked again inside the post because cancelTasks may clear it before
            // the post runs.
            if (isCancelled()) {
                Logger2.debug("PhotoGridManager", "Finished execute LoadGridImageItemTask : Cancelled");
                if (callback == null)
                    return loadResult;
                final boolean finalLoadResult = loadResult;
                mainHandler.post(() -> {
                    if (callback != null) {
                        ((BaseImagePresenter) callback).refreshView(finalLoadResult);
                    }
                });
            }
            return loadResult;
        }

        @Override
        protected void onPreExecute() {
            Logger2.debug("PhotoGridManager", "onPreExecute--Start execute LoadGridImageItemTask");
            ItemHolder itemHolder = ItemHolder.getInstance();
            itemHolder.clearSelection();
            GridImageItem imageItem = (GridImageItem) itemHolder.imageItem;

            if (imageItem instanceof GridImageItem && !reload && imagePath != null) {
                imageItem.imageUri = FileUtils.getUriFromPath(AppUtils.getCloudImagePath(context, Uri.parse(imagePath)));
                imageItem.gridType = 1;
                imageItem.positionMode = 7;
                imageItem.createLayout(Arrays.asList(AppConfig.unitSquare), imageItem.width, imageItem.height, true);
                ItemUtils.updateBorderSize(canvasRect);
            }
            if (callback != null) {
                ((BaseImagePresenter) callback).onVisibilityChanged(true);
            }
        }

        @Override
        protected void onPostExecute(Object loadResult) {
            Boolean result = (Boolean) loadResult;
            Logger2.debug("PhotoGridManager", "execute result, initResult: " + result);
            loading = false;
            if (result != null && callback != null && ItemUtils.hasImageItem()) {
                ((BaseImagePresenter) callback).setViewMode(100);
                ((BaseImagePresenter) callback).refreshView(result);
            }
            callback = null;
        }

        void setLoadCallback(LoadCallback callback) {
            this.callback = callback;
        }
    }

    private class SaveImageTask extends AsyncLoadTask {
        SaveImageTask() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            int errorCode = saveImageToPath(savedImagePath);
            String mode = null;
            // Grid mode logs under Save_Result_Camera and camera mode under Save_Result_Edit; in
            // neither mode the event name passed stays null.
            if (AppState.isGridMode()) {
                mode = "Save_Result_Camera";
            } else if (AppState.isCameraMode()) {
                mode = "Save_Result_Edit";
            }
            if (isCancelled()) {
                ViewHelper.logSelectContent(context, mode, "Cancelled");
            } else {
                if (errorCode != 0) {
                    ViewHelper.logSelectContent(context, mode, "Failed");
                } else {
                    ViewHelper.logSelectContent(context, mode, "Success");
                }
            }
            // Skipped when cancelled because cancelTasks releases the grid item itself under the
            // class lock.
            if (!isCancelled()) {
                releaseGridItem();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Object errorCode) {
            Integer errorCodeInt = (Integer) errorCode;
            if (!isCancelled() && saveListener != null) {
                saveListener.onSaveProgress(100);
                saveListener.onSaveComplete(errorCodeInt, savedImagePath);
                saveListener = null;
            }
        }
    }
}
