/*
 * Lists the frame packs held by the CloudStoreManager singleton in a horizontal list and applies
 * the tapped one through FramePresenter. onViewCreated adds the state and download listeners
 * before reading the list, so when the list is empty the syncStore result arrives in
 * onStateChanged, which builds the adapter. Tapping a pack that is not ready stores its name in
 * selectedFrameKey and starts a download, and onDownloadSuccess applies the pack only if the
 * finished name matches. Packs that need a subscription wait in pendingProFrame until a
 * SubscribePro preference change starts their download.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.c;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FrameAdapter;
import unnamed.FramePresenter;
import unnamed.FrameView;
import unnamed.ItemClickSupport;
import unnamed.SpaceItemDecoration;
import unnamed.StickerPackInfo;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageFrameFragment extends ImageBaseFragment<FrameView, FramePresenter> implements FrameView, CloudStoreManager.StateListener, CloudStoreManager.DownloadListener, SharedPreferences.OnSharedPreferenceChangeListener {

    RecyclerView mRecyclerView;
    private FrameAdapter frameAdapter;
    /**
     * Name of the pack last tapped while not ready; only a finished download with this name is
     * applied.
     */
    private String selectedFrameKey;
    /**
     * Pack tapped while the subscribe page was required, downloaded later by
     * onSharedPreferenceChanged.
     */
    private StickerPackInfo pendingProFrame;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        ViewHelper.logUserEvent(this.mContext, "Frame编辑页展示");
        // The state listener is added whatever loadIfNeeded returns, and onDestroy removes
        // it either way.
        CloudStoreManager.getInstance().loadIfNeeded();
        CloudStoreManager.getInstance().addStateListener(this);

        CloudStoreManager.getInstance().addDownloadListener(this);
        c.a(this);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, 0, false));
        int spacing = DensityUtils.dpToPx(this.mContext, 10.0F);
        this.mRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing));
        // Copied, so the loop works on its own list rather than the manager's.
        List frames = new ArrayList(CloudStoreManager.getInstance().getFrameList());
        // For an empty store, a sync is requested and frameAdapter stays unset until
        // onStateChanged receives state 5 with success.
        if (frames.size() == 0) {
            CloudStoreManager.getInstance().syncStore();
        } else {
            ArrayList items = new ArrayList();
            Iterator iterator = frames.iterator();

            while(iterator.hasNext()) {
                StickerPackInfo info = (StickerPackInfo)iterator.next();
                items.add(info);
            }

            this.frameAdapter = new FrameAdapter(this.mContext, items);
            this.frameAdapter.setSourceItem(ItemUtils.getTextValue());
            this.mRecyclerView.setAdapter(this.frameAdapter);
        }

        ItemClickSupport.addTo(this.mRecyclerView).setOnItemClickListener((recyclerView, holder, position, clickedView) -> {
            // Tapping the row that is already selected does nothing.
            if (this.frameAdapter.getSelectedPosition() == position) return;

            // Row 0 runs showFrame instead of applying a pack.
            if (position == 0) {
                this.frameAdapter.setSelectedPosition(position);
                ((FramePresenter)this.mPresenter).showFrame(this.maxDisplaySize);
            } else if (holder.itemView.getTag() instanceof StickerPackInfo) {
                StickerPackInfo pack = (StickerPackInfo)holder.itemView.getTag();
                boolean paid = false;
                // A pack passes when c.h(mContext) is true, activeType is 0, or c.e(mContext,
                // name) is false; otherwise activeType 2 opens the subscribe page and any other
                // locked pack goes to c.a.
                if (c.h(this.mContext) || pack.activeType == 0 || !c.e(this.mContext, pack.name)) {
                    if (CloudStoreManager.isPackageReady(pack)) {
                        this.frameAdapter.setSelectedPosition(position);
                        ((FramePresenter)this.mPresenter).applyFrame(this.maxDisplaySize, pack);
                        return;
                    }

                    this.selectedFrameKey = pack.name;
                    CloudStoreManager.getInstance().downloadItem(pack);
                    return;
                }

                if (pack.activeType == 2) {
                    paid = true;
                }

                if (paid) {
                    this.pendingProFrame = pack;
                    Bundle args = new Bundle();
                    args.putString("PRO_FROM", "Frame");
                    // PRO_FROM set to Frame goes to SubscribeProFragment as its argument.
                    c.a(this.mActivity, SubscribeProFragment.class, args, R.id.kq, true, true);
                } else if (pack.isLocked()) {
                    c.a(this.mActivity, pack, this.getFragmentTag());
                }
            }
        });
    }

    @Override
    public void onDownloadSuccess(String name) {
        // Every finished download marks its row with readyStates, but only the pending selection
        // is also selected and applied.
        this.frameAdapter.updateItemState(name, this.frameAdapter.readyStates);
        if (TextUtils.equals(name, this.selectedFrameKey)) {
            this.frameAdapter.setSelectedKey(name);
            ((FramePresenter)this.mPresenter).applyFrame(this.maxDisplaySize, CloudStoreManager.getInstance().findFrame(name));
        }

    }

    @Override
    public void onDownloadProgress(String name, int progress) {
    }

    @Override
    public void onStateChanged(int state, boolean success) {
        // State 5 with success rebuilds the adapter from the current frame list; an empty list
        // leaves the existing adapter in place.
        if (state == 5 && success) {
            List frames = new ArrayList(CloudStoreManager.getInstance().getFrameList());
            ArrayList items;
            if (frames.size() > 0) {
                items = new ArrayList();

                Iterator iterator = frames.iterator();

                while(iterator.hasNext()) {
                    StickerPackInfo info = (StickerPackInfo)iterator.next();
                    items.add(info);
                }

                this.frameAdapter = new FrameAdapter(this.mContext, items);
                this.frameAdapter.setSourceItem(ItemUtils.getTextValue());
                this.mRecyclerView.setAdapter(this.frameAdapter);
            }
        }

    }

    @Override
    public void onDownloadStart(String name) {
        this.frameAdapter.updateItemState(name, this.frameAdapter.downloadingStates);
    }

    @Override
    protected Rect computeMaxDisplaySize(int width, int height) {
        // The display area is the full size minus dimen g9 at the bottom: 1080x1920 with a g9 of
        // 200px gives 1080x1720.
        return new Rect(0, 0, width, height - AppUtils.getDimenPixelSize(R.dimen.g9));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both listeners added in onViewCreated, so the singleton stops calling this
        // fragment.
        CloudStoreManager.getInstance().removeDownloadListener(this);
        CloudStoreManager.getInstance().removeStateListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Starts the download of the pending pack once the SubscribePro key changes and c.h
        // returns true, and makes it the pending selection.
        if (TextUtils.equals(key, "SubscribePro") && c.h(this.mContext) && this.pendingProFrame != null) {
            this.selectedFrameKey = this.pendingProFrame.name;
            CloudStoreManager.getInstance().downloadItem(this.pendingProFrame);
        }

    }

    @Override
    protected FramePresenter createPresenter() {
        return new FramePresenter();
    }

    @Override
    protected String getFragmentTag() {
        return "ImageFrameFragment";
    }

    @Override
    public void onDownloadFailed(String name) {
        // A failed download puts the row back to readyStates and applies nothing.
        frameAdapter.updateItemState(name, frameAdapter.readyStates);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bv;
    }
}
