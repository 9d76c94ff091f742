/*
 * Presenter for the light-effect editing screen, driving a touch controller taken from the item
 * view and the light-fx item held by ItemUtils. onCreate connects the controller to the view,
 * shows borders, selects any existing light-fx item, sizes the controller to the graphics item and
 * turns on the view's software layer. onDestroy resets the controller, stores a zoom preference
 * and turns the layer off. The other methods change the effect's image, scale or visibility and
 * then ask the view to refresh its edit layout.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.imagefragment.ImageLightFxFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemView;
import com.jalralin.collagemaker.photoproc.graphicsitems.LightFxItem;

/**
 * With a null view the controller stays null, and onCreate and onDestroy then return early.
 */
public class LightFxPresenter extends BaseImagePresenter<LightFxView> {

    private LightFxTouchController graphicsController;


    public LightFxPresenter(ItemView view) {
        super();
        if (view != null) {
            this.graphicsController = view.getGuideHelper();
        }
    }

    @Override
    public String getTag() {
        return "ImageLightFxPresenter";
    }

    @Override
    public boolean onCreate(Intent data, Bundle args, Bundle savedInstanceState) {
        // Returns true without any setup when the item is not ready or there is no controller.
        if (!isItemReady() || this.graphicsController == null) {
            return true;
        }

        graphicsController.setListener(view);

        ItemUtils.setBorderVisible(true);
        // Selection is cleared first, so only the light-fx item, when one exists, ends up
        // selected.
        ItemUtils.clearSelection();

        if (ItemUtils.getLightFxItem() != null) {
            ItemUtils.selectItemInHolder(ItemUtils.getLightFxItem());
        }

        graphicsController.setSize(graphicsItem.getWidth(), graphicsItem.getHeight());
        view.setItemViewSoftwareLayer(true);
        view.setEditLayoutProgress(1);

        return true;
    }

    public void setIntensity(float value) {
        this.graphicsController.applyScale(value);
        view.setEditLayoutProgress(64);
    }

    public boolean closeFragment() {
        // Removes the light-fx item and clears the selection before reopening
        // ImageLightFxFragment; the method always returns false.
        ItemUtils.removeItem(ItemUtils.getLightFxItem());
        ItemUtils.clearSelection();
        this.view.openFragment(ImageLightFxFragment.class);

        return false;
    }

    public void setLightFxHidden(boolean hidden) {
        LightFxItem lightFxItem = ItemUtils.getLightFxItem();
        if (lightFxItem != null) lightFxItem.setEnabled(!hidden);
        view.setEditLayoutProgress(64);
    }

    @Override
    public boolean onDestroy() {
        if (!isItemReady() || graphicsController == null) {
            return true;
        }

        // super.onDestroy runs only when the same guard as onCreate passes.
        super.onDestroy();

        this.graphicsController.reset();
        // Writes 0.1 to the TargetZoomScale preference on every teardown that passes the guard.
        Preferences.getPreferences(context).edit().putFloat("TargetZoomScale", 0.1f).apply();

        view.setItemViewSoftwareLayer(false);
        view.onHide();
        return true;
    }

    public void applyMaterial(Uri materialUri, int index, int resId, int type) {
        Logger2.debug("ImageLightFxPresenter", "选取素材做LightFx: " + materialUri);

        // A null uri removes the current light-fx item instead of loading a new image.
        if (materialUri == null) {
            ItemUtils.removeItem(ItemUtils.getLightFxItem());
            ItemUtils.clearSelection();
        } else {
            this.graphicsController.setImage(materialUri, index, resId, type);
        }

        this.view.setEditLayoutProgress(16);
    }

}
