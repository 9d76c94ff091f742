/*
 * Glitch-list variant of the base fragment: type 1, listing FilterFactory.getGlitchItems from
 * onCreate, with the store button hidden. When needsRefresh is set, destroying the view or
 * cancelling clears the effect back to item 0.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.os.Bundle;
import android.view.View;

import com.jalralin.collagemaker.filter.FilterFactory;

import unnamed.ViewHelper;
import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageGlitchFragment extends BaseImageFilterFragment {

    @Override
    int getFilterType() {
        return 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bu;
    }

    @Override
    protected String getFragmentTag() {
        return "ImageGlitchFragment";
    }

    /**
     * Unlike the filter reset, this edits filterParams in place (effect id 0, not adjustable, no
     * path), so the filter fields stay as they are.
     */
    private void resetGlitchSelection() {
        this.needsRefresh = false;
        this.prefKey = null;
        this.hideBottomPanels();
        filterParams.setEffectId(0);
        filterParams.setStrengthAdjustable(false);
        filterParams.setEffectName("No Glitch");
        filterParams.setEffectPath((String) null);
        filterListAdapter.setSelectedIndex(0);
        linearLayoutManager.scrollToPositionWithOffset(0, scrollOffset);
        this.hideSeekBar();

        this.showFilterName(getString(R.string.gb));
        refreshFilter(16);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The gd button of the shared layout bu is hidden here; the filter fragment uses it to
        // open the store.
        ViewHelper.setVisibleOrGone(view.findViewById(R.id.gd), false);
        ViewHelper.logUserEvent(mContext, "Glitch编辑页展示");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterItems = FilterFactory.getGlitchItems(mContext);
    }

    @Override
    public void onDestroyView() {
        // The reset happens before super.onDestroyView releases the list.
        if (needsRefresh) {
            resetGlitchSelection();
        }
        super.onDestroyView();
    }

    public void cancelGlitchEdit() {
        if (needsRefresh)
            resetGlitchSelection();
        else
            openFragment(ImageGlitchFragment.class);
    }
}
