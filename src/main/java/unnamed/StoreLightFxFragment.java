/*
 * Shows the store's light-effect items in a list and keeps it current from CloudStoreManager and
 * preference callbacks. If the store list is empty when the view is created, it shows a progress
 * view, requests a sync and waits for onStateChanged; otherwise it builds the adapter at once.
 * Download start, success and failure events and preference changes are passed to the adapter by
 * key once the adapter exists. Both store listeners are removed in onDestroyView.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.fragment.commonfragment.BaseFragment;
import com.jalralin.collagemaker.widget.CircularProgressView;

import java.util.ArrayList;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class StoreLightFxFragment extends BaseFragment implements CloudStoreManager.StateListener, CloudStoreManager.DownloadListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private LightFxStoreAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressView progressView;

    /**
     * Does nothing unless recyclerView is set and getContext() is non-null. Each call replaces the adapter.
     */
    private void setupAdapter() {
        if (recyclerView != null && getContext() != null) {
            // Orientation 1 is vertical, and the list is not reversed.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
            // Copies the store list and keeps only its LightFxItem entries; other BaseMusicInfo
            // types are left out of the adapter.
            ArrayList<BaseMusicInfo> lightFxList = new ArrayList<BaseMusicInfo>(CloudStoreManager.getInstance().getLightFxList());
            ArrayList<LightFxItem> lightFxItemList = new ArrayList<LightFxItem>();
            for (BaseMusicInfo m: lightFxList) {
                if (m instanceof  LightFxItem) {
                    lightFxItemList.add((LightFxItem)m);
                }
            }
            adapter = new LightFxStoreAdapter(getContext(), lightFxItemList);
            recyclerView.setAdapter(adapter);
            // Clicks on a view whose tag is not a LightFxItem are ignored.
            adapter.setOnItemClickListener(view -> {
                if (view.getTag() instanceof LightFxItem) {
                    androidx.core.app.c.a(
                            (AppCompatActivity) getActivity(),
                            (LightFxItem) view.getTag(),
                            "StoreLightFxFragment");
                }
            });
        }
    }

    @Override
    protected String getFragmentTag() {
        return "StoreLightFxFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.c7;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        recyclerView = view.findViewById(R.id.rj);
        progressView = view.findViewById(R.id.qu);

        view.findViewById(R.id.ep).setOnClickListener( V -> androidx.core.app.c.d((AppCompatActivity) getActivity(), StoreLightFxFragment.class));

        // With no items yet, the list stays hidden behind the progress view until onStateChanged
        // finds items after the sync.
        if (CloudStoreManager.getInstance().getLightFxList().isEmpty()) {
            CloudStoreManager.getInstance().addStateListener(this);
            CloudStoreManager.getInstance().syncStore();
            ViewHelper.setVisibleOrGone(progressView, true);
            ViewHelper.setVisibleOrGone(recyclerView, false);
        } else {
            ViewHelper.setVisibleOrGone(recyclerView, true);
            ViewHelper.setVisibleOrGone(progressView, false);
            setupAdapter();
        }
        // The download listener is always registered. onDestroyView removes both listeners, including a state
        // listener that was never added.
        CloudStoreManager.getInstance().addDownloadListener(this);
        androidx.core.app.c.a(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CloudStoreManager.getInstance().removeDownloadListener(this);
        CloudStoreManager.getInstance().removeStateListener(this);
    }

    @Override
    public void onDownloadProgress(String str, int i) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key returns early, before startsWith or equalsIgnoreCase would dereference it.
        if (key == null) return;

        // Updates run only when an adapter exists and isAdded() is true.
        if (adapter != null && isAdded()) {
            // Keys starting with "lightfx_" update the matching item; "SubscribePro" in any letter
            // case refreshes all items with mContext.
            if (key.startsWith("lightfx_")) {
                adapter.updateItem(key);
            } else if (key.equalsIgnoreCase("SubscribePro")) {
                adapter.refresh(mContext);
            }
        }
    }

    @Override
    public void onDownloadFailed(String key) {
        // A download event that arrives before the adapter exists is dropped.
        if (adapter != null) {
            adapter.updateDownloadState(key);
        }
    }

    @Override
    public void onDownloadSuccess(String key) {
        if (adapter != null) {
            adapter.updateDownloadState(key);
        }
    }

    @Override
    public void onStateChanged(int type, boolean isClassifyList) {
        // Only type 2 with isClassifyList set and a non-empty list shows the list; any other
        // combination leaves the view as it is.
        if (type != 2 ||
                !isClassifyList ||
                CloudStoreManager.getInstance().getLightFxList().isEmpty()) {
            return;
        }

        ViewHelper.setVisibleOrGone(recyclerView, true);
        ViewHelper.setVisibleOrGone(progressView, false);
        setupAdapter();
    }

    @Override
    public void onDownloadStart(String str) {
        if (adapter != null) {
            adapter.updateDownloadState(str);
        }
    }
}
