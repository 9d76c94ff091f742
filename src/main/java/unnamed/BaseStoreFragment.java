/*
 * Provides the shared base for a store screen that lists downloadable packages in a RecyclerView
 * with an optional top bar, a loading spinner and an empty-state tip. Subclasses supply the items,
 * layout ids, margins, header count and item detail fragment. CloudStoreManager drives the list:
 * state callbacks reload it and download callbacks refresh single rows with a "progress" payload.
 * Clicks are routed by view id to download, use, purchase or detail actions. Actions that need
 * storage permission are parked in pendingAction/pendingItem and replayed from
 * onRequestPermissionsResult once the permission is granted.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.fragment.commonfragment.ProCelebrateFrament;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Listens to clicks, preference changes, download events and store state changes, and must be
 * registered with each source for those callbacks to arrive; onViewCreated adds the listeners and
 * onDestroy removes them.
 */
public abstract class BaseStoreFragment extends Fragment implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        CloudStoreManager.DownloadListener,
        CloudStoreManager.StateListener {
    /**
     * Read from the STORE_SHOW_TOPBAR argument in onViewCreated; stays true when no arguments are
     * given.
     */
    protected boolean showTopBar = true;
    private View emptyTipView;
    /**
     * Read from the SHOW_IMPORT argument; it only matters for the font page's import row at
     * adapter position 2.
     */
    private boolean showImportEntry;
    private AppCompatImageView reloadButton;
    private AppCompatImageView loadingView;
    /**
     * Cleared and refilled in place by setItems, so the adapter always reads this same list
     * instance; adapter position p maps to index p - headerCount.
     */
    protected List<BaseMusicInfo> storeItems = new ArrayList<>();
    protected StoreAdapter adapter;
    protected RecyclerView recyclerView;

    /**
     * Permission state captured just before the request is issued, so onRequestPermissionsResult
     * can compare it with the state afterwards.
     */
    protected boolean hasWriteStoragePermission;
    /**
     * Limits the allow-storage dialog to one showing per request cycle; requestStoragePermission
     * resets it and showAllowStorageAccess sets it.
     */
    protected boolean storagePermissionRequested;
    /**
     * Code of the action to replay after storage permission is granted: 1 download, 2 pass
     * pendingItem to c.a, 3 purchase, 4 import fonts; any other value does nothing.
     */
    protected int pendingAction;
    /**
     * Item that the pending action works on; set from the clicked view's tag before permission is
     * requested.
     */
    protected BaseMusicInfo pendingItem;

    /**
     * Supplies the full item list; setItems filters it before it is shown.
     */
    protected abstract List<BaseMusicInfo> loadStoreItems();
    /**
     * Fills the subtitle view of a row from the item's count field.
     */
    protected abstract void bindTitle(TextView view, int titlePackageId);
    protected abstract void onItemUse(BaseMusicInfo item);
    /**
     * Number of leading adapter positions that do not map to store items; the adapter reads it
     * once in its constructor.
     */
    protected abstract int getHeaderCount();
    protected abstract int getTopMargin();
    protected abstract int getItemTopMargin();
    /**
     * Builds the detail fragment shown when a row's body is tapped.
     */
    protected abstract StoreItemFragment createItemFragment();
    protected abstract int getItemLayoutId();
    protected abstract String getPageName();
    /**
     * Does nothing by default; the ImportFonts row and pending action 4 call it, so a subclass
     * overrides it to do the import.
     */
    protected void importFonts() {
    }

    /**
     * Each of the four download callbacks only redraws the matching rows; the adapter reads the
     * current progress from CloudStoreManager during the bind.
     */
    @Override
    public void onDownloadStart(String packageName) {
        updateProgressFor(packageName);
    }

    @Override
    public void onDownloadSuccess(String packageName) {
        updateProgressFor(packageName);
    }

    @Override
    public void onDownloadFailed(String packageName) {
        updateProgressFor(packageName);
    }

    @Override
    public void onDownloadProgress(String packageName, int progress) {
        updateProgressFor(packageName);
    }

    /**
     * When purchased is false, only an empty list is handled here: the empty tip appears and
     * existing rows stay as they are.
     */
    @Override
    public void onStateChanged(int newState, boolean purchased) {
        if (purchased) {
            // Reloads and refilters the list, because the visible set of items can change with the
            // purchase state.
            setItems(loadStoreItems());
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            ViewHelper.setVisibleOrGone(loadingView, false);
            ViewHelper.setVisibleOrGone(emptyTipView, false);
            if (adapter != null) adapter.notifyDataSetChanged();
        } else {
            // A null or empty list at this point means nothing could be loaded, so the tip and its
            // reload button take the place of the spinner.
            if (storeItems == null || storeItems.isEmpty()) {
                ViewHelper.setVisibleOrGone(emptyTipView, true);
            }
        }
    }

    /**
     * Scans every item, so duplicate names all get a redraw; with no adapter (before the view
     * exists or after onDestroy) it returns at once.
     */
    private void updateProgressFor(String packageName) {
        if (adapter == null || storeItems == null) return;
        final int count = storeItems.size();
        for (int i = 0; i < count; i++) {
            final BaseMusicInfo item = storeItems.get(i);
            if (TextUtils.equals(packageName, item.name)) {
                // Adds headerCount to turn the list index into an adapter position, e.g. index 0
                // with 3 headers redraws position 3; the "progress" payload selects the partial
                // bind.
                adapter.notifyItemChanged(i + adapter.headerCount, "progress");
            }
        }
    }

    /**
     * Called only after storage permission is granted; pendingAction is not reset here, so a later
     * grant replays the same action.
     */
    protected void performPendingAction() {
        switch (pendingAction) {
            case 1:
                // pendingItem must already be set, as the download and v0 click paths do before
                // asking for permission.
                CloudStoreManager.getInstance().downloadItem(pendingItem);
                break;
            case 2:
                c.a((AppCompatActivity) getActivity(), pendingItem, getPageName());
                break;
            case 3:
                // Starts a purchase of the fixed pro product id; no click path in this class sets
                // pendingAction to 3.
                CloudStoreManager.getInstance().purchase(getActivity(), "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                break;
            case 4:
                // Reaches the subclass hook, which is a no-op unless overridden.
                importFonts();
                break;
        }
    }

    /**
     * Safe to call before the view exists or after onDestroy, because it does nothing while
     * adapter is null.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refreshPurchaseState();
        }
    }

    /**
     * Does nothing while the fragment is detached, since both paths need an activity.
     */
    protected void requestStoragePermission() {
        if (getActivity() == null) {
            return;
        }
        // Starts a new cycle so that showAllowStorageAccess may show its dialog again.
        storagePermissionRequested = false;
        // Snapshot taken before any request; onRequestPermissionsResult reads it in its denial
        // branch.
        hasWriteStoragePermission = NetworkUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After an earlier denial the allow-storage dialog is shown first, and the system request
        // is made only when the user picks allow there; dismissing leaves the pending action
        // unreplayed.
        if (Preferences.hasDeniedStorage(getActivity())) {
            AllowStorageAccessFragment fragment = showAllowStorageAccess();
            if (fragment != null) {
                fragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                    @Override
                    public void onAllowStorage() {
                        // Uses the outer fragment as the requester so the result comes back to
                        // this class's onRequestPermissionsResult.
                        NetworkUtils.requestStoragePermission(BaseStoreFragment.this);
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
            }
        } else {
            // On a first request there is no recorded denial, so the system request goes out
            // directly.
            NetworkUtils.requestStoragePermission(this);
        }
    }

    /**
     * Returns null when the dialog was already shown in this cycle or when c.b returns null;
     * callers check for null before attaching a listener.
     */
    protected AllowStorageAccessFragment showAllowStorageAccess() {
        // A second call in the same cycle returns null without showing anything.
        if (storagePermissionRequested) {
            return null;
        }
        // Set before showing so a repeated call in the same cycle takes the early return.
        storagePermissionRequested = true;
        return c.b((AppCompatActivity) getActivity());
    }

    /**
     * True only when c.h returns false and c.e returns true for the item's name; the adapter uses
     * it to pick the purchase-style button.
     */
    protected boolean needsPurchase(BaseMusicInfo item) {
        return !c.h(CollageMakerApplication.getInstance())
                && c.e(CollageMakerApplication.getInstance(), item.name);
    }

    /**
     * Rebuilds storeItems from the given list; an empty or fully filtered input leaves storeItems
     * empty, and getItemCount then reports 0 rows, headers included.
     */
    protected void setItems(List<BaseMusicInfo> items) {
        // Clearing in place keeps the list reference the adapter reads from.
        storeItems.clear();
        for (BaseMusicInfo item : items) {
            // Items whose activeType is -1 are left out of the store list; any other value is
            // kept.
            if (item.activeType != -1) {
                storeItems.add(item);
            }
        }
    }

    /**
     * Glide requests are resumed on every start so covers paused elsewhere continue loading.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The Context cast selects Glide's Context overload of with.
            Glide.with((Context) getActivity()).resumeRequests();
        }
    }

    /**
     * Undoes the registrations made in onViewCreated, apart from the event bus, which
     * onDestroyView handles.
     */
    @Override
    public void onDestroy() {
        // Cleared first so download and state callbacks that arrive during teardown see a null
        // adapter and skip the redraw.
        adapter = null;
        super.onDestroy();
        c.b(this);
        // Without these removals CloudStoreManager would keep calling a destroyed fragment.
        CloudStoreManager.getInstance().removeDownloadListener(this);
        CloudStoreManager.getInstance().removeStateListener(this);
    }

    /**
     * Logs a screen event and resets the spinner for the current list whenever the fragment is
     * hidden; when it is shown again nothing happens here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hidden transition carries on past this line.
        if (!hidden) return;
        ViewHelper.logSelectContent(getContext(), "Screen", getPageName());
        // An empty list brings back the spinning loader and hides the tip; otherwise the spinner
        // stops and is hidden.
        if (storeItems == null || storeItems.isEmpty()) {
            ViewHelper.setVisibleOrGone(loadingView, true);
            ViewHelper.startRotation(loadingView);
            ViewHelper.setVisibleOrGone(emptyTipView, false);
        } else {
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            ViewHelper.setVisibleOrGone(loadingView, false);
        }
    }

    /**
     * Dispatches on the clicked view's id, which bind code swaps at runtime, so one button can
     * mean download, use, purchase or unlock depending on the item's state.
     */
    @Override
    public void onClick(View v) {
        // The throttle key debounces rapid taps, and the checks skip clicks that land while
        // detached or while the activity is finishing.
        if (ClickThrottle.isAllowed("sclick:button-click") && isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            // Guards the item list for every case below.
            if (storeItems == null) return;
            switch (v.getId()) {
                // The ep id is the top bar view wired in onViewCreated; c.d receives the activity
                // and this fragment's class.
                case R.id.ep:
                    c.d((AppCompatActivity) getActivity(), getClass());
                    break;
                // The gi view only appears after scrolling away from the top, and tapping it jumps
                // back to position 0.
                case R.id.gi:
                    recyclerView.scrollToPosition(0);
                    break;
                // The uw id is set on every row's root view; the row's tag decides what happens:
                // an item opens its details, a string selects a fixed entry.
                case R.id.uw:
                    // Item rows carry their BaseMusicInfo as the tag, set in the full bind.
                    if (v.getTag() instanceof BaseMusicInfo) {
                        final String itemName = ((BaseMusicInfo) v.getTag()).name;
                        ViewHelper.logSelectContent(getContext(), "Click_Store_Banner", itemName);
                        StoreItemFragment fragment = createItemFragment();
                        // Passes false for both boolean flags and the concrete subclass name as
                        // the source label.
                        fragment.setStoreItem((BaseMusicInfo) v.getTag(), false, false, getClass().getSimpleName());
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
                        // Replaces the kr container and adds the change to the back stack, so Back
                        // returns to the list; the fragment's class name is the tag.
                        transaction.replace(R.id.kr, fragment, fragment.getClass().getName());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else if (v.getTag() instanceof String) {
                        // Opens the ad-removal detail page with a bottom slide and a back stack
                        // entry.
                        if ("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads".equals(v.getTag())) {
                            ViewHelper.logSelectContent(getContext(), "Click_Store_Banner", "EntryRemoveAds");

                            FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                                    .beginTransaction();
                            transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
                            transaction.replace(R.id.kr, new RemoveAdDetailFragment());
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if ("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro".equals(v.getTag())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PRO_FROM", "Store");
                            // Passes the "Store" source in the PRO_FROM bundle together with the
                            // kq container id.
                            c.a((AppCompatActivity) getActivity(), SubscribeProFragment.class, bundle, R.id.kq, true, true);
                        } else if ("ImportFonts".equals(v.getTag())) {
                            // Font import needs storage access; without it action 4 is parked and
                            // replayed after a grant.
                            if (NetworkUtils.hasStoragePermission(getContext())) {
                                importFonts();
                            } else {
                                // Must be set before the request so that performPendingAction can
                                // replay it after the grant.
                                pendingAction = 4;
                                requestStoragePermission();
                            }
                        }
                    }
                    break;
                // The uy id is given to banner buttons and to items whose activeType is 2 when
                // they need purchase; all of them open the same page with a fixed source label.
                case R.id.uy:
                    Bundle bundle = new Bundle();
                    bundle.putString("PRO_FROM", "商店免费试用");
                    c.a((AppCompatActivity) getActivity(), SubscribeProFragment.class, bundle, R.id.kq, true, true);
                    break;
                // The v0 id is given to items needing purchase whose activeType is 1.
                case R.id.v0:
                    // Stored before the permission check so the replay after a grant works on this
                    // same item.
                    pendingItem = (BaseMusicInfo) v.getTag();
                    if (NetworkUtils.hasStoragePermission(getContext())) {
                        c.a((AppCompatActivity) getActivity(), pendingItem, getPageName());
                    } else {
                        // Action 2 replays the same c.a call once permission arrives.
                        pendingAction = 2;
                        requestStoragePermission();
                    }
                    break;
                // The uz id marks a download button, both for never-downloaded items and for the
                // -1 progress state.
                case R.id.uz:
                    ViewHelper.logSelectContent(getContext(), "Click_Store", "Download");
                    // Without a network a toast is shown and the click ends here, leaving
                    // pendingItem untouched.
                    if (!TextureUtils.isNetworkAvailable(CollageMakerApplication.getInstance())) {
                        AppUtils.showToast(getString(R.string.lw), Toast.LENGTH_LONG);
                        return;
                    }
                    // Saved even when the permission is present, so a later replay of action 1
                    // downloads this item.
                    pendingItem = (BaseMusicInfo) v.getTag();
                    if (NetworkUtils.hasStoragePermission(getActivity())) {
                        CloudStoreManager.getInstance().downloadItem(pendingItem);
                    } else {
                        // Action 1 replays downloadItem on pendingItem after a grant.
                        pendingAction = 1;
                        requestStoragePermission();
                    }
                    break;
                // The v1 id marks items whose package is ready; the subclass decides what using
                // one means.
                case R.id.v1:
                    ViewHelper.logSelectContent(getContext(), "Click_Store", "Use");
                    onItemUse((BaseMusicInfo) v.getTag());
                    break;
                // The v8 id is the reload button in the empty tip; it swaps the tip for the
                // spinner and asks the store to sync, and the result arrives through
                // onStateChanged.
                case R.id.v8:
                    ViewHelper.setVisibleOrGone(emptyTipView, false);
                    ViewHelper.setVisibleOrGone(loadingView, true);
                    ViewHelper.startRotation(loadingView);
                    // The sync outcome comes back through onStateChanged, which hides the spinner
                    // on success.
                    CloudStoreManager.getInstance().syncStore();
                    break;
            }
        }
    }

    /**
     * Receives posts from the event bus while the view exists and refreshes purchase flags only
     * for events whose isTypeTwo is true.
     */
    @Subscribe
    public void onEvent(SelectableItem item) {
        if (item.isTypeTwo()) {
            refreshAdapter();
        }
    }

    /**
     * Reacts to purchase-related keys by re-reading the adapter's cached purchase flags.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger2.debug("BaseStoreFragment", "onSharedPreferenceChanged key = " + key);
        // Changes that arrive before the view is built or after onDestroy are ignored, as are
        // cleared keys with a null name.
        if (storeItems == null || adapter == null || key == null) return;
        // The remove-ads key only needs a redraw with fresh flags.
        if (key.equals("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads")) {
            adapter.refreshPurchaseState();
        } else if (key.equals("SubscribePro")) {
            adapter.refreshPurchaseState();
            // The celebration is shown only while c.h is true and the one-time flag is still set.
            if (c.h(getContext())) {
                if (Preferences.isShowProCelebrate(getContext())) {
                    if (!c.c((AppCompatActivity) getActivity(), SubscribeProFragment.class)) {
                        // The flag is cleared before the page opens, so a later SubscribePro
                        // change does not show it again.
                        Preferences.setShowProCelebrate(getContext(), false);
                        c.a((AppCompatActivity) getActivity(), ProCelebrateFrament.class, null, R.id.kq, true, true);
                    }
                }
            }
        }
    }

    /**
     * Removes this fragment from its manager when storeItems is null at pause time.
     */
    @Override
    public void onPause() {
        super.onPause();

        // storeItems is created on construction and only cleared, so this branch depends on the
        // field being nulled elsewhere.
        if (storeItems == null && getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commit();
        }
    }

    /**
     * Pairs with the register call at the top of onViewCreated, so each view lifetime has one
     * registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusHelper.getInstance().unregister(this);
    }

    /**
     * Inflates the shared store layout; lists, tips and the top bar are looked up from it in
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c8, container, false);
    }

    /**
     * Wires the views, creates the adapter and registers the listeners; the spinner state follows
     * whatever storeItems holds at this point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration comes before the early return, so onDestroyView's unregister always has a
        // matching registration.
        EventBusHelper.getInstance().register(this);

        // Returning here skips adapter creation, so adapter stays null and the null-guarded
        // callbacks do nothing.
        if (storeItems == null) return;

        // Both flags default to true when the argument keys are missing.
        if (getArguments() != null) {
            showTopBar = getArguments().getBoolean("STORE_SHOW_TOPBAR", true);
            showImportEntry = getArguments().getBoolean("SHOW_IMPORT", true);
        }
        {
            // The top bar is looked up even when hidden, because its ep view always gets the click
            // listener.
            View topBar = view.findViewById(R.id.xq);
            ViewHelper.setVisibleOrGone(topBar, showTopBar);
            topBar.findViewById(R.id.ep).setOnClickListener(this);
        }


        recyclerView = view.findViewById(R.id.ri);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter per view; it reads header count, margins and purchase flags once in its
        // constructor.
        recyclerView.setAdapter(adapter = new StoreAdapter());
        final View scrollTopView = view.findViewById(R.id.gi);
        scrollTopView.setOnClickListener(this);
        // Recomputed on every scroll event, so the button tracks the first visible row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Shown once the first visible position is past 0, e.g. after scrolling so row 1
                // is on top.
                ViewHelper.setVisibleOrGone(scrollTopView, layoutManager.findFirstVisibleItemPosition() > 0);
            }
        });
        emptyTipView = view.findViewById(R.id.v4);
        reloadButton = view.findViewById(R.id.v8);
        loadingView = view.findViewById(R.id.v6);
        reloadButton.setOnClickListener(this);
        // Before items arrive the spinner runs and the tip stays hidden until onStateChanged
        // reports a failure.
        if (storeItems == null || storeItems.isEmpty()) {
            ViewHelper.setVisibleOrGone(loadingView, true);
            ViewHelper.startRotation(loadingView);
            ViewHelper.setVisibleOrGone(emptyTipView, false);
        } else {
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            ViewHelper.setVisibleOrGone(loadingView, false);
        }
        // Listener registration comes last, after the adapter exists, so early callbacks find it
        // in place.
        c.a(this);
        CloudStoreManager.getInstance().addDownloadListener(this);
        CloudStoreManager.getInstance().addStateListener(this);
    }

    /**
     * Handles only request code 2; results for other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the code this class handles for its storage requests.
        if (requestCode == 2) {
            if (NetworkUtils.isGranted(grantResults)) {
                // Local packages are rescanned first so that ready and download states are correct
                // before the redraw and the replay.
                CloudStoreManager.getInstance().reloadLocalPackages();
                refreshAdapter();
                // Replays whatever action was parked before the request, using pendingItem.
                performPendingAction();
                ViewHelper.logSelectContent(getActivity(), "Permission", "Storage/true");
            } else {
                ViewHelper.logSelectContent(getActivity(), "Permission", "Storage/false");
                // The dialog path runs only when a denial was already recorded, the permission
                // check passes now, and it also passed when the request began.
                if (Preferences.hasDeniedStorage(getActivity())
                        && NetworkUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && hasWriteStoragePermission) {
                    AllowStorageAccessFragment fragment = showAllowStorageAccess();
                    if (fragment != null) {
                        fragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                            @Override
                            public void onAllowStorage() {
                                // c.c is called with the activity when the user chooses allow in
                                // the dialog; when the dialog is not shown the same call runs at
                                // once.
                                c.c((AppCompatActivity) getActivity());
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    } else {
                        c.c((AppCompatActivity) getActivity());
                    }
                }
                // Recorded on every denial, so the next requestStoragePermission goes through the
                // allow-storage dialog first.
                Preferences.setDeniedStorage(getActivity(), true);
            }
        }
    }

    /**
     * Caches the row's views once per inflated layout; every bind resets all of them, because
     * holders are reused between header and item rows.
     */
    private class StoreItemHolder extends RecyclerView.ViewHolder {
        private final TextView titleText;
        private final View divider;
        private final TextView subtitleText;
        private final View colorBar;
        private final View badgeOne;
        private final View badgeTwo;
        private final TextView actionButton;
        private final ImageView coverImage;

        StoreItemHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.vb);
            subtitleText = itemView.findViewById(R.id.uu);
            colorBar = itemView.findViewById(R.id.ut);
            actionButton = itemView.findViewById(R.id.ev);
            coverImage = itemView.findViewById(R.id.us);
            badgeOne = itemView.findViewById(R.id.ly);
            badgeTwo = itemView.findViewById(R.id.lz);
            divider = itemView.findViewById(R.id.ne);
        }
    }

    /**
     * Lays out header slots 0 and 1 as banners and slot 2 as the optional font import entry, then
     * item rows; each bind rewrites margins, visibility, ids and tags because holders are
     * recycled.
     */
    @SuppressLint("DefaultLocale")
    protected class StoreAdapter extends RecyclerView.Adapter {
        /**
         * Copied from getHeaderCount once; updateProgressFor reads it to turn list indexes into
         * adapter positions.
         */
        private int headerCount;
        /**
         * Full row width minus both side margins; every cover is scaled to this width.
         */
        private int itemWidth;
        private int iconPadding;
        private int horizontalMargin;
        private int topMargin;
        private int itemTopMargin;
        /**
         * Cached purchase flags that decide whether banner slots are shown; refreshPurchaseState
         * re-reads them.
         */
        private boolean isSubscribed;
        private boolean isRemoveAdsPurchased;
        private boolean hasBannerEntry;
        private boolean isImportPage;

        /**
         * Reads the subclass hooks and screen metrics once, so a rotation or width change needs a
         * new adapter to take effect.
         */
        StoreAdapter() {
            headerCount = getHeaderCount();
            final int screenWidth = CollageMakerApplication.getInstance()
                    .getResources().getDisplayMetrics().widthPixels;
            horizontalMargin = CollageMakerApplication.getInstance()
                    .getResources().getDimensionPixelSize(R.dimen.lp);
            topMargin = getTopMargin();
            itemTopMargin = getItemTopMargin();
            // Shifting left by one doubles the margin, e.g. a 1080 px screen with 30 px margins
            // gives 1020 px.
            itemWidth = screenWidth - (horizontalMargin << 1);
            // Gap between the leading icon and the text on the activeType 1 button.
            iconPadding = DensityUtils.dpToPx(CollageMakerApplication.getInstance(), 5F);
            isSubscribed = c.g(CollageMakerApplication.getInstance());
            isRemoveAdsPurchased = c.h(CollageMakerApplication.getInstance());
            hasBannerEntry = false;
            // The import entry in slot 2 is tied to the concrete FontSelectFragment type.
            isImportPage = BaseStoreFragment.this instanceof FontSelectFragment;
        }

        /**
         * Partial bind: with a "progress" payload on an item row only the action button is
         * updated; anything else falls through to the full bind.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            final StoreItemHolder itemHolder = (StoreItemHolder) holder;

            // Positions below headerCount are headers and always get the full bind.
            if (position > headerCount - 1 && !storeItems.isEmpty()) {
                // E.g. with 3 headers, position 4 reads list index 1.
                final BaseMusicInfo item = storeItems.get(position - headerCount);
                itemHolder.actionButton.setTextColor(0xff404040);
                // Payloads may be merged, so the list is searched instead of checking only the
                // first entry.
                if (payloads.indexOf("progress") >= 0) {
                    itemHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // A null progress means no download is tracked for this name.
                    Integer progress = CloudStoreManager.getInstance().getDownloadProgress(item.name);
                    if (progress != null) {
                        // Progress -1 turns the button into a clickable download button with id
                        // uz, so a tap starts the download again.
                        if (progress == -1) {
                            itemHolder.actionButton.setText(R.string.pu);
                            itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                            itemHolder.actionButton.setBackgroundResource(R.drawable.dn);
                            itemHolder.actionButton.setId(R.id.uz);
                            itemHolder.actionButton.setTag(item);
                            itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);
                            return;
                        } else {
                            itemHolder.actionButton.setText(String.format("%d%%", progress));
                            itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                            itemHolder.actionButton.setBackgroundResource(R.drawable.d8);
                            itemHolder.actionButton.setTag(item);
                            itemHolder.actionButton.setOnClickListener(null);
                            return;
                        }
                    } else if (CloudStoreManager.isPackageReady(item)) {
                        itemHolder.actionButton.setText(R.string.t7);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.c8));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.ca);
                        itemHolder.actionButton.setTag(item);
                        itemHolder.actionButton.setId(R.id.v1);
                    } else {
                        itemHolder.actionButton.setText(R.string.gq);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.ca);
                        itemHolder.actionButton.setTag(item);
                        itemHolder.actionButton.setId(R.id.uz);
                    }
                    itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);
                } else {
                    // Non-progress payloads get the full bind so the whole row is redrawn.
                    onBindViewHolder(itemHolder, position);
                }
            } else {
                onBindViewHolder(itemHolder, position);
            }
        }

        /**
         * Full bind for every slot; it returns without touching the views when the activity is
         * gone or the list is empty.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StoreItemHolder itemHolder = (StoreItemHolder) holder;

            // An empty list also yields a row count of 0, so this guard mainly covers a bind that
            // races a clear.
            if (getActivity() == null || getActivity().isFinishing() || storeItems.isEmpty()) {
                return;
            }

            // Cast to margin params, so the item layout's parent must supply them; these margins
            // are reset on every bind because the holder may last have been a collapsed header.
            final ViewGroup.MarginLayoutParams mlp = ((ViewGroup.MarginLayoutParams) itemHolder.itemView.getLayoutParams());
            mlp.leftMargin = mlp.rightMargin = horizontalMargin;
            mlp.topMargin = topMargin;
            mlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            itemHolder.itemView.setVisibility(View.VISIBLE);

            // Every row root gets id uw, which onClick routes by tag.
            itemHolder.itemView.setId(R.id.uw);

            itemHolder.actionButton.setCompoundDrawablePadding(0);
            itemHolder.actionButton.setTextColor(0xff404040);

            ViewHelper.setVisibleOrGone(itemHolder.subtitleText, false);
            ViewHelper.setVisibleOrGone(itemHolder.divider, false);

            // Slot 0 is the pro banner and appears only when remove-ads is not purchased and
            // hasBannerEntry is true.
            if (position == 0) {
                // When the banner is shown it uses the item top margin and shows the divider.
                if (!isRemoveAdsPurchased && hasBannerEntry) {
                    mlp.topMargin = itemTopMargin;
                    ViewHelper.setVisibleOrGone(itemHolder.divider, true);
                    Size2 bannerSize = new Size2(668, 216);
                    itemHolder.titleText.setText(ViewHelper.toUpperCaseLocale(getString(R.string.ns), getContext()));
                    // Resize cover view.
                    final int scaledWidth = itemWidth;
                    // Keeps the 668 by 216 ratio, e.g. a 1020 px width gives round(1020 × 216 /
                    // 668) = 330 px.
                    final int scaledHeight = Math.round((float) scaledWidth * bannerSize.getHeight()
                            / bannerSize.getWidth());
                    ViewGroup.LayoutParams lp = itemHolder.coverImage.getLayoutParams();
                    lp.width = scaledWidth;
                    lp.height = scaledHeight;

                    itemHolder.actionButton.setText(getString(R.string.n8));
                    itemHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    itemHolder.actionButton.setBackgroundResource(R.drawable.og);
                    itemHolder.actionButton.setId(R.id.uy);
                    itemHolder.actionButton.setTag("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                    itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);

                    itemHolder.itemView.setTag("vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                    itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);

                    // Load cover image.
                    DrawableTypeRequest<Integer> request = Glide.with(BaseStoreFragment.this.getActivity())
                            .load(R.drawable.av);
                    request.centerCrop();
                    request.override(scaledWidth, scaledHeight);
                    request.into(itemHolder.coverImage);
                    itemHolder.badgeOne.setVisibility(View.GONE);
                    itemHolder.badgeTwo.setVisibility(View.GONE);
                } else {
                    // A hidden header keeps its position but takes zero height and no margin, so
                    // item positions stay fixed whichever banners are visible.
                    mlp.topMargin = 0;
                    mlp.height = 0;
                    itemHolder.itemView.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                // Slot 1 is the remove-ads banner, shown only when neither flag is set and the
                // banner entry is enabled.
                if (!isSubscribed && !isRemoveAdsPurchased && hasBannerEntry) {

                    Size2 bannerSize = new Size2(668, 216);
                    final String title = getString(R.string.p3);

                    itemHolder.titleText.setText(title);

                    // Resize cover view.
                    final int scaledWidth = itemWidth;
                    final int scaledHeight = Math.round((float) scaledWidth * bannerSize.getHeight()
                            / bannerSize.getWidth());
                    ViewGroup.LayoutParams lp = itemHolder.coverImage.getLayoutParams();
                    lp.width = scaledWidth;
                    lp.height = scaledHeight;

                    // The button text comes from CloudStoreManager's buildTitle for the remove-ads
                    // product, with a fixed price string and false passed in.
                    itemHolder.actionButton.setText(CloudStoreManager.getInstance().buildTitle("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads", "$2.99", false));
                    itemHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    itemHolder.actionButton.setBackgroundResource(R.drawable.og);
                    itemHolder.actionButton.setId(R.id.uy);
                    itemHolder.actionButton.setTag("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads");
                    itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);

                    itemHolder.itemView.setTag("vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads");
                    itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);

                    // Load cover image.
                    DrawableTypeRequest<Integer> request = Glide.with(BaseStoreFragment.this.getActivity())
                            .load(R.drawable.aw);
                    request.centerCrop();
                    request.override(scaledWidth, scaledHeight);
                    request.into(itemHolder.coverImage);
                    itemHolder.badgeOne.setVisibility(View.GONE);
                    itemHolder.badgeTwo.setVisibility(View.GONE);
                } else {
                    mlp.topMargin = 0;
                    mlp.height = 0;
                    itemHolder.itemView.setVisibility(View.GONE);
                }
            } else {
                // Slot 2 is an import entry on the font page and an ordinary item row on other
                // pages, where only its top margin is adjusted.
                if (position == 2) {
                    if (isImportPage) {
                        // Shown only when import is requested and the device runs below Android 11
                        // (API 30).
                        if (showImportEntry && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            // Resize cover view.
                            final int scaledWidth = itemWidth;
                            // Scales to a 98 by 668 ratio, e.g. a 1020 px width gives round(99960
                            // / 668) = 150 px.
                            final int scaledHeight = Math.round(scaledWidth * 98.0F / 668.0F);
                            ViewGroup.LayoutParams lp = itemHolder.coverImage.getLayoutParams();
                            lp.width = scaledWidth;
                            lp.height = scaledHeight;

                            itemHolder.titleText.setText(ViewHelper.capitalizeWords(getString(R.string.g5)));
                            itemHolder.titleText.setTextColor(0xff404040);

                            ViewHelper.setVisibleOrGone(itemHolder.titleText, true);
                            ViewHelper.setVisibleOrGone(itemHolder.actionButton, false);

                            itemHolder.itemView.setTag("ImportFonts");
                            itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);

                            // Load cover image.
                            DrawableTypeRequest<Integer> request = Glide.with(BaseStoreFragment.this.getActivity())
                                    .load(R.drawable.au);
                            request.centerCrop();
                            request.override(scaledWidth, scaledHeight);
                            request.into(itemHolder.coverImage);
                            itemHolder.badgeOne.setVisibility(View.GONE);
                            itemHolder.badgeTwo.setVisibility(View.GONE);
                        } else {
                            mlp.topMargin = 0;
                            mlp.height = 0;
                            itemHolder.itemView.setVisibility(View.GONE);
                        }
                        // On the font page slot 2 never binds a store item.
                        return;
                    }
                    // Picks the slot 2 top margin from the same flags that control the slot 0
                    // banner.
                    if (!isRemoveAdsPurchased && hasBannerEntry) {
                        mlp.topMargin = topMargin;
                    } else {
                        mlp.topMargin = itemTopMargin;
                    }
                }
                ViewHelper.setVisibleOrGone(itemHolder.titleText, false);
                ViewHelper.setVisibleOrGone(itemHolder.actionButton, true);
                // Maps the adapter position back to the list; with 3 headers, position 3 is item
                // 0.
                final BaseMusicInfo item = storeItems.get(position - headerCount);
                final String titleColorHex = item.themeConfig.titleColor;
                // An empty title colour falls back to white; a malformed value makes
                // Color.parseColor throw IllegalArgumentException.
                itemHolder.titleText.setTextColor(TextUtils.isEmpty(titleColorHex) ? Color.WHITE : Color.parseColor(titleColorHex));
                // A null pair leaves the title text from an earlier bind in place.
                final TextPair pair = c.a(item);
                // The item's count field is what the subclass receives in bindTitle.
                final int titlePackageId = item.count;
                bindTitle(itemHolder.subtitleText, titlePackageId);

                // Only FilterItem2 rows can show the colour bar, and only when their colour string
                // is non-empty.
                if (item instanceof FilterItem2) {
                    final String colorHex = ((FilterItem2) item).color;
                    if (TextUtils.isEmpty(colorHex)) {
                        ViewHelper.setVisibleOrGone(itemHolder.colorBar, false);
                    } else {
                        itemHolder.colorBar.setBackgroundColor(Color.parseColor(colorHex));
                        ViewHelper.setVisibleOrGone(itemHolder.colorBar, true);
                    }
                } else {
                    ViewHelper.setVisibleOrGone(itemHolder.colorBar, false);
                }

                itemHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The title is upper-cased with ViewHelper's locale-aware helper.
                if (pair != null) {
                    itemHolder.titleText.setText(ViewHelper.toUpperCaseLocale(pair.first, getContext()));
                }
                // A tracked download wins over the purchase and ready states.
                Integer progress = CloudStoreManager.getInstance().getDownloadProgress(item.name);
                // Same states as the partial bind: -1 makes a clickable download button, any other
                // value shows a percentage and blocks clicks.
                if (progress != null) {
                    if (progress == -1) {
                        itemHolder.actionButton.setText(R.string.pu);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.dn);
                        itemHolder.actionButton.setId(R.id.uz);
                        itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);
                    } else {
                        // The text colour is left as set at the top of this bind.
                        itemHolder.actionButton.setText(String.format("%d%%", progress));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.d8);
                        itemHolder.actionButton.setOnClickListener(null);
                    }
                } else if (!needsPurchase(item)) {
                    if (CloudStoreManager.isPackageReady(item)) {
                        itemHolder.actionButton.setText(R.string.t7);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.c8));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.ca);
                        itemHolder.actionButton.setId(R.id.v1);
                    } else {
                        itemHolder.actionButton.setText(R.string.gq);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.ca);
                        itemHolder.actionButton.setId(R.id.uz);
                    }
                } else {
                    // For items needing purchase, activeType picks the button: 1 gives id v0 with
                    // a leading icon, 2 gives id uy, and any other value falls back to a plain
                    // download (uz).
                    if (item.activeType == 1) {
                        itemHolder.actionButton.setText(R.string.gq);
                        itemHolder.actionButton.setId(R.id.v0);
                        itemHolder.actionButton.setBackgroundResource(R.drawable.df);
                        itemHolder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.xl, 0, 0, 0);
                        itemHolder.actionButton.setCompoundDrawablePadding(iconPadding);
                    } else if (item.activeType == 2) {
                        itemHolder.actionButton.setText(getString(R.string.n8));
                        itemHolder.actionButton.setId(R.id.uy);
                        itemHolder.actionButton.setBackgroundResource(R.drawable.bq);
                    } else {
                        itemHolder.actionButton.setText(R.string.gq);
                        itemHolder.actionButton.setTextColor(getResources().getColor(R.color.gd));
                        itemHolder.actionButton.setBackgroundResource(R.drawable.ca);
                        itemHolder.actionButton.setId(R.id.uz);
                    }
                }
                // A listener is attached for every state except an active download, which stays
                // unclickable.
                if (progress == null || progress == -1) {
                    itemHolder.actionButton.setOnClickListener(BaseStoreFragment.this);
                }
                // The tag is set in all states, so onClick can read the item from the button
                // whatever id it holds.
                itemHolder.actionButton.setTag(item);

                String imgUrl = item.themeConfig.headImageUrl;
                Size2 headImageSize = item.themeConfig.headImageSize;

                // Resize cover view.
                final int scaledWidth = itemWidth;
                // Scales the cover to the item's own head image ratio; a zero width in
                // headImageSize would make this divide by zero.
                final int scaledHeight = Math.round((float) scaledWidth * headImageSize.getHeight()
                        / headImageSize.getWidth());
                ViewGroup.LayoutParams lp = itemHolder.coverImage.getLayoutParams();
                lp.width = scaledWidth;
                lp.height = scaledHeight;

                itemHolder.itemView.setTag(item);
                itemHolder.itemView.setOnClickListener(BaseStoreFragment.this);

                // Only the last item gets a bottom margin, equal to its top margin; e.g. 5 items
                // with 3 headers means position 7.
                if (position == storeItems.size() - 1 + headerCount) {
                    mlp.bottomMargin = mlp.topMargin;
                } else {
                    mlp.bottomMargin = 0;
                }

                // The URL is cached as source data on disk and shows a placeholder while loading.
                DrawableTypeRequest<String> imageRequest = Glide.with(BaseStoreFragment.this.getActivity())
                        .load(imgUrl);
                imageRequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
                imageRequest.placeholder(R.drawable.cw);
                imageRequest.centerCrop();
                imageRequest.override(scaledWidth, scaledHeight);
                // ImageLoadCallback gets both badges and the URL as well as the cover view.
                imageRequest.into(new ImageLoadCallback(itemHolder.coverImage,
                        itemHolder.badgeOne, itemHolder.badgeTwo, imgUrl));
            }
        }

        /**
         * Call after a purchase change; it re-reads both cached flags and redraws every row, since
         * banner visibility depends on them.
         */
        public void refreshPurchaseState() {
            isSubscribed = c.g(CollageMakerApplication.getInstance());
            isRemoveAdsPurchased = c.h(CollageMakerApplication.getInstance());
            notifyDataSetChanged();
        }

        /**
         * With an empty or null list the header rows are not counted either.
         */
        @Override
        public int getItemCount() {
            // E.g. 5 items and 3 header slots give 8 positions.
            return storeItems == null || storeItems.isEmpty() ? 0 : storeItems.size() + headerCount;
        }

        /**
         * Every position uses one view type and the subclass's item layout; headers are the same
         * layout, rebound or collapsed.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);
            return new StoreItemHolder(itemView);
        }
    }
}
