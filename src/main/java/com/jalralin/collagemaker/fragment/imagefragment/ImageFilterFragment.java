/*
 * Filter-list variant of the base fragment: type 0, with FilterFactory.getFilterItems loaded in
 * onCreate so the list exists before the base onViewCreated builds it. Its extra button opens the
 * store, and leaving or cancelling with needsRefresh set falls back to item 1 with fresh filter
 * params.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.jalralin.collagemaker.filter.FilterFactory;

import unnamed.FilterParams;
import unnamed.StoreFragment;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageFilterFragment extends BaseImageFilterFragment {
    @Override
    int getFilterType() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bu;
    }

    @Override
    protected String getFragmentTag() {
        return "ImageFilterFragment";
    }

    /**
     * Starts from new FilterParams but carries over every effect field, so only the filter choice
     * is dropped; here item 1 is selected rather than item 0.
     */
    private void resetFilterSelection() {
        this.needsRefresh = false;
        this.prefKey = null;
        this.hideBottomPanels();
        FilterParams origin = filterParams;
        filterParams = new FilterParams();
        filterParams.setEffectId(origin.getEffectId());
        filterParams.setEffectParams(origin.getEffectParams());
        filterParams.setEffectStrength(origin.getEffectStrength());
        filterParams.setStrengthAdjustable(origin.isStrengthAdjustable());
        filterParams.setEffectName(origin.getEffectName());
        filterParams.setEffectPath(origin.getEffectPath());
        filterListAdapter.setSelectedIndex(1);
        linearLayoutManager.scrollToPositionWithOffset(1, scrollOffset);
        this.hideSeekBar();

        this.showFilterName(getString(R.string.gb));
        refreshFilter(16);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.gd).setOnClickListener(view1 -> {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
            ft.replace(R.id.kr, new StoreFragment(), StoreFragment.class.getName());
            ft.addToBackStack((String) null);
            ft.commit();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterItems = FilterFactory.getFilterItems(mContext);
    }

    @Override
    public void onDestroyView() {
        // The reset runs before super.onDestroyView, which releases the adapter and the presenter.
        if (needsRefresh)
            resetFilterSelection();
        super.onDestroyView();
    }

    /**
     * Without a pending reset, openFragment is called with this class.
     */
    public void cancelFilterEdit() {
        if (needsRefresh)
            resetFilterSelection();
        else
            openFragment(ImageFilterFragment.class);
    }
}
