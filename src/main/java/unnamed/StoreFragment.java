/*
 * Fills in the BaseStoreFragment hooks for the filter catalogue. They supply the items as a copy
 * of CloudStoreManager's filter list, the title text with the item count, two header rows, the
 * margins, the detail fragment class and the item layout.
 */
package unnamed;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The store's filter packs, opened from the filter, glitch and sticker tools and the video editor,
 * below the Pro and remove-ads banners.
 */
public class StoreFragment extends BaseStoreFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no catalogue yet, a sync fills it and onStateChanged lists it.
        List<BaseMusicInfo> items = loadStoreItems();
        if (items.isEmpty()) {
            CloudStoreManager.getInstance().syncStore();
            return;
        }
        setItems(items);
    }

    @Override
    protected List<BaseMusicInfo> loadStoreItems() {
        // A copy, so the list shown does not change when the manager's list is edited.
        return new ArrayList<>(CloudStoreManager.getInstance().getFilterList());
    }

    @Override
    protected void bindTitle(TextView view, int count) {
        // The count fills the string's placeholder, and the title is shown whatever the count,
        // zero included.
        view.setText(getString(R.string.e8, count));
        ViewHelper.setVisibleOrGone(view, true);
    }

    @Override
    protected void onItemUse(BaseMusicInfo item) {
        androidx.core.app.c.d((AppCompatActivity) getActivity(), StoreFragment.class);
    }

    @Override
    protected int getHeaderCount() {
        // Two header rows, one for each banner above the packs.
        return 2;
    }

    @Override
    protected int getTopMargin() {
        // Converted from dp on each call, so the margins follow the context's density.
        return DensityUtils.dpToPx(getContext(), 15.0F);
    }

    @Override
    protected int getItemTopMargin() {
        return DensityUtils.dpToPx(getContext(), 10.0F);
    }

    @Override
    protected StoreItemFragment createItemFragment() {
        return new StoreDetailFragment();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.dl;
    }

    @Override
    protected String getPageName() {
        return "StoreFragment";
    }
}
