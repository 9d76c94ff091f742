/*
 * Builds the font store's pager once the store's category map is available. onViewCreated
 * registers for store state changes, then either builds the pages at once or starts a sync.
 * onStateChanged builds them when the font list arrives. The listener is removed in onDestroyView,
 * which matches its registration for each created view.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The font store: one tab per font category ("All" first), each a FontSelectFragment. The
 * arguments (STORE_SHOW_TOPBAR, SHOW_IMPORT) go on to every page.
 */
public class ShopFontFragment extends Fragment implements CloudStoreManager.StateListener {
    private ViewPager pager;
    private TabLayout tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.ep).setOnClickListener(v -> androidx.core.app.c.d((AppCompatActivity) getActivity(), ShopFontFragment.class));
        tabs = view.findViewById(R.id.store_tabs);
        pager = view.findViewById(R.id.store_pager);
        CloudStoreManager.getInstance().addStateListener(this);
        if (CloudStoreManager.getInstance().getFontList().isEmpty()) {
            CloudStoreManager.getInstance().syncStore();
        } else {
            setupPages();
        }
    }

    private void setupPages() {
        // The map is copied, so later changes to the store's own map do not reach the adapter. The
        // tab titles come from its keys in insertion order.
        LinkedHashMap<String, ArrayList<BaseMusicInfo>> categories = new LinkedHashMap<>(CloudStoreManager.getInstance().getCategories());
        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), getArguments(), categories, new ArrayList<>(categories.keySet())));
        // The tabs take their titles and count from the pager's adapter, so this call must follow
        // setAdapter.
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onStateChanged(int type, boolean isInternetReady) {
        // Fonts are type 3; the pages are built once, when the first list arrives.
        if (type == 3 && isInternetReady && isAdded() && pager != null && pager.getAdapter() == null) {
            setupPages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CloudStoreManager.getInstance().removeStateListener(this);
    }
}
