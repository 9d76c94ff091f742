/*
 * Drives editing of the one shared grid image item: it sizes the canvas to the display or image
 * ratio, sets crop rectangles, and flips and rotates the item, then tells the view which controls
 * to show. The item comes from the ItemHolder singleton and is fetched again in isItemReady if it
 * is null, and every transform checks that method first. Flip and rotation results are copied into
 * TransformState. loadImage picks an aspect ratio, fits the target rectangle to it, and then
 * either gives it to the crop helper or resizes the view before PhotoGridManager loads the photo
 * with this presenter as its callback.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.jalralin.collagemaker.filter.ISCropFilter;
import com.jalralin.collagemaker.photoproc.graphicsitems.AsyncLoadTask;
import com.jalralin.collagemaker.photoproc.graphicsitems.GridImageItem;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;

import java.util.concurrent.ExecutorService;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class BaseImagePresenter<V extends ItemCallback> extends BasePresenter<V>
    implements PhotoGridManager.LoadCallback, CropHelper.Callback {
  /**
   * Read once when the presenter is built and can be null then; isItemReady fetches it again from
   * ItemHolder.
   */
  protected GridImageItem graphicsItem = (GridImageItem) ItemHolder.getInstance().imageItem;
  protected CropHelper cropHelper = CropHelper.create(context, this);
  /**
   * Single-thread executor; onDestroy shuts it down and sets it to null, so nothing may use it
   * after destruction.
   */
  private ExecutorService executor = AsyncLoadTask.createExecutor(1);

  public void onDisplaySizeChanged(int w, int h) {
    Logger2.d(getTag(), StringUtils.concat("processChangedDisplaySize-[width, height]=[", w, ",", h, "]"));
    view.resizeContent(w, h);
  }

  public void fitToDisplay(float targetRatio) {
    Context context = this.context;
    Rect displayRect = ViewHelper.getDisplayRect(context,true);
    // Usable height is the display height minus the g8 dimension and 30dp; for example 1920px
    // minus 150px minus 90px (30dp at density 3) leaves 1680px.
    int mDisplayHeight = displayRect.height() - (int) context.getResources().getDimension(R.dimen.g8) - DensityUtils.dpToPx(context, 30.0F);
    Logger2.d("UIUtils",StringUtils.newBuilder("displaySize-[width, height]=[").append(displayRect.width()).append(", ").append(mDisplayHeight).append("]").toString());
    Rect originRect = new Rect(0, 0, displayRect.width(), mDisplayHeight);
    // The full-width rectangle is shrunk to targetRatio using the g_ dimension as padding, and the
    // result becomes the crop rect and sets the border size.
    Rect viewRect = ViewHelper.fitRectToRatio(originRect, targetRatio, DensityUtils.dimenToPx(this.context,R.dimen.g_));
    this.cropHelper.setCropRect(viewRect,true);
    ItemUtils.updateBorderSize(viewRect);
    this.view.showEditLayoutTools();
  }

  @Override
  public boolean onDestroy() {
    this.executor.shutdown();
    this.executor = null;
    return false;
  }

  public void flipHorizontal() {
    if (isItemReady()) {
      // Rotation divided by 90 is even only at 0° or 180°, where the screen's horizontal axis is
      // the image's x axis; at 90° (1.0 % 2 = 1) the axes are swapped, so the image's y flag is
      // toggled instead.
      if ((this.graphicsItem.getRotation() / 90.0F) % 2.0F == 0.0F) {
        this.graphicsItem.setFlipX(!this.graphicsItem.isFlipX());
      } else {
        this.graphicsItem.setFlipY(!this.graphicsItem.isFlipY());
      }
      TransformState.setFlip(this.graphicsItem.isFlipX(), this.graphicsItem.isFlipY());
      RectF rectF = this.graphicsItem.getMappedRect();
      // A scale of -1 about the centre of the mapped rect mirrors the item in place, so it does
      // not jump sideways.
      this.graphicsItem.scaleAround(-1.0f, 1.0f, rectF.left + rectF.width() / 2.0f, rectF.top + rectF.height() / 2.0f);
      this.graphicsItem.refresh(true);
      this.view.setEditLayoutProgress(64);
    }
  }

  public void flipVertical() {
    if (isItemReady()) {
      // Same axis swap as in flipHorizontal: at 90° or 270° a vertical flip on screen toggles the
      // image's x flag.
      if ((this.graphicsItem.getRotation() / 90.0F) % 2.0F == 0.0F) {
        this.graphicsItem.setFlipY(!this.graphicsItem.isFlipY());
      } else {
        this.graphicsItem.setFlipX(!this.graphicsItem.isFlipX());
      }
      TransformState.setFlip(this.graphicsItem.isFlipX(), this.graphicsItem.isFlipY());
      RectF rectF = this.graphicsItem.getMappedRect();
      this.graphicsItem.scaleAround(1.0f, -1.0f, rectF.left + rectF.width() / 2.0f, rectF.top + rectF.height() / 2.0f);
      this.graphicsItem.refresh(true);
      this.view.setEditLayoutProgress(64);
    }
  }

  public void onVisibilityChanged(boolean visible) {
  }

  protected boolean isItemReady() {
    // Fetch the field again in case it was null at construction, but readiness is decided by
    // ItemUtils.hasImageItem, not by this field.
    if (this.graphicsItem == null) {
      this.graphicsItem = (GridImageItem) ItemHolder.getInstance().imageItem;
    }
    return ItemUtils.hasImageItem();
  }

  public void cropTo(Rect rect, float ratio) {
    if (rect == null) return;
    cropHelper.setCropRect(rect,true);
    this.view.showEditLayoutTools();
  }

  public void rotate(float rotate) {
    Logger2.d("BaseImagePresenter","doRotate : degree = "+rotate);
      if(isItemReady()) {
        graphicsItem.rotate(rotate);
        // A positive size ratio means the canvas ratio is fixed, so only the rotation is recorded;
        // otherwise the canvas follows the rotated image.
        if (ItemUtils.getSizeRatio() > 0) {
          TransformState.setRotation(this.graphicsItem.getRotation());
        } else {
          this.graphicsItem.setPositionMode(7);
          this.graphicsItem.refreshMatrix();
          graphicsItem.refresh(true);
          this.view.setItemViewMenuVisible(true);
          // Width and height swap when the rotation is not a multiple of 180°; for example a
          // 4000x3000 image at 90° gives 3000/4000 = 0.75.
          float ratio = (graphicsItem.getRotation() % 180f) != 0
              ? graphicsItem.getImageHeight() / (float) graphicsItem.getImageWidth()
              : graphicsItem.getImageWidth() / (float) graphicsItem.getImageHeight();
          Rect rect = ViewHelper.fitRectToRatio(
              ViewHelper.getVisibleRect(context), ratio,
              DensityUtils.dimenToPx(context, R.dimen.g_));
          this.cropHelper.setCropRect(rect,true);
          TransformState.setRotation(this.graphicsItem.getRotation());
        }
        graphicsItem.refresh(true);
        // When a light effect item exists it is refit to the new ratio, and a different progress
        // code is sent.
        if (ItemUtils.getLightFxItem() !=null) {
          ItemUtils.getLightFxItem().adjustRatio();
          this.view.setEditLayoutProgress(16);
        } else {
          this.view.setEditLayoutProgress(64);
        }
      }
	}

  public void resetView(int type){
    this.view.hideItemView();
    this.view.hideEditLayout();
    this.view.setDragEnabled(false);
  }

  public void loadImage(String filePath, Rect rect, ISCropFilter mCropFilter) {
    Logger2.d("BaseImagePresenter","filter = "+mCropFilter);
    PhotoGridManager mPhotoGridManager = PhotoGridManager.getInstance(this.context);
    float itemRatio = 1.0f;
    boolean cropFilter=false;
    // A fixed size ratio takes priority, and no crop rect is set in that case.
    if(ItemUtils.getSizeRatio()>0){
      cropFilter=false;
      itemRatio = ItemUtils.getSizeRatio();
    }else if(filePath != null){
      // An empty path stays empty; otherwise the string is parsed as a Uri and resolved to a file
      // path before its size is decoded.
      String path=TextUtils.isEmpty(filePath)?"":FileUtils.getPathFromUri(Uri.parse(filePath));
      Size2 size = BitmapUtils.decodeSize(path);
      GridImageItem imageItem = ItemUtils.getImageItem();
      Logger2.d("BaseImagePresenter","item="+imageItem+", path="+path+", filter="+mCropFilter+", size="+size);
      // When a crop filter is given, the crop's own ratio is used and the fitted rect later
      // becomes the crop rect.
      if(mCropFilter!=null&&imageItem instanceof GridImageItem){
        cropFilter=true;
        itemRatio = mCropFilter.getRatio();
        Logger2.d(getTag(), "对原图Crop，比例就是Crop之后的宽高比\ncase-从编辑到Crop界面，打勾或者打叉回到编辑页做一些处理" + ", ratio=" + itemRatio);
      }else if(mCropFilter==null&&!(imageItem instanceof GridImageItem)){
        itemRatio = BitmapUtils.getRatio(size);
        Logger2.d(getTag(), "获取原始图片的宽高比\ncase-从首页选了一张图做原图模式" + ", ratio=" + itemRatio);
      }else if(mCropFilter==null&&imageItem instanceof GridImageItem){
        itemRatio=(float) imageItem.getImageWidth()/(float) imageItem.getImageHeight();
        // 0/0 gives NaN, so an item without image dimensions falls back to the file's decoded
        // size.
        if(Float.isNaN(itemRatio)) {
          itemRatio = BitmapUtils.getRatio(size);
        }
        Logger2.d(getTag(), "获取Item本身的宽高比\ncase-从结果页返回编辑页" + ", ratio=" + itemRatio);
      }
      // At 90° or 270° the ratio is inverted; for example 1.5 becomes about 0.667.
      if(imageItem instanceof GridImageItem&&imageItem.getRotation()%180f!=0){
        itemRatio=1.0f/itemRatio;
        Logger2.d(getTag(), "1.0F / ratio = " + itemRatio);
      }
    }
    // Without a size ratio or a file path, itemRatio stays 1 and the rect is fitted to a square
    // with no padding.
    rect=ViewHelper.fitRectToRatio(rect,itemRatio,0);
    if(cropFilter){
      this.cropHelper.setCropRect(rect, true);
    }else{
      if(this.view!=null) {
        this.view.resizeContent(rect.width(), rect.height());
      }
    }
    mPhotoGridManager.setCropFilter(mCropFilter);
    // The canvas size is derived from the fitted rect, and this presenter receives the load result
    // as the LoadCallback.
    mPhotoGridManager.loadPhotoGrid(filePath,mPhotoGridManager.applyCanvasSize(rect.width(),rect.height()),this);
  }

  public void setViewMode(int type) {
  	this.view.setEditLayoutProgress(type);
  }

  public void refreshView(boolean bool) {
	  if(this.view!=null) {
        // The item menu is shown only when no fixed size ratio is set.
        boolean ratio = ItemUtils.getSizeRatio() == 0;
        this.view.setItemViewMenuVisible(ratio);
        this.view.onHide();
        this.view.setDragEnabled(true);
        this.view.onBack();
        this.view.showItemView();
        this.view.showEditLayoutTools();
      }
  }
}
