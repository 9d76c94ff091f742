/*
 * Base screen for one store item: a list of the item's images ending in a text row, plus one
 * action button whose label, background and view id depend on download progress, two checks and
 * the item's activeType. The id that refreshButtonState puts on the button is the value onClick
 * switches on, so the two must stay in step. CloudStoreManager download callbacks and preference
 * changes for this item re-run refreshButtonState. An action blocked by missing storage permission
 * is noted in pendingAction and resumed in onRequestPermissionsResult. Subclasses supply the item
 * through setStoreItem or restoreState, plus the subscribe action and the source label.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;

import java.util.Map;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class StoreItemFragment extends Fragment
        implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CloudStoreManager.DownloadListener {
    /**
     * The item shown; while it is null, onClick, the download callbacks and onViewCreated return
     * early.
     */
    protected BaseMusicInfo storeBean;
    protected ProgressBar progressBar;
    protected TextView priceText;
    protected View downloadButton;
    /**
     * Title text picked in onViewCreated from the item's text map; while it is null the text row
     * binds nothing.
     */
    protected TextPair localizedInfo;

    /**
     * Action to resume after the storage permission result: 1 download, 2 unlock, 3 purchase; any
     * other value resumes nothing.
     */
    protected int pendingAction;
    /**
     * Result of hasPermission for write storage, taken at the start of each request; a denial
     * offers the allow-storage dialog only if this was true.
     */
    protected boolean storagePermissionAsked;
    /**
     * Lets showAllowStorageDialog open the dialog at most once per requestStoragePermission call,
     * which resets it to false.
     */
    protected boolean storageDialogShown;

    protected RecyclerView recyclerView;

    /**
     * Runs when the button carries id v1, which refreshButtonState sets once
     * CloudStoreManager.isPackageReady reports the item ready.
     */
    abstract void onSubscribeClicked();
    /**
     * Label logged as the screen event in onViewCreated and passed along with the item on unlock.
     */
    abstract String getFromSource();

    /**
     * Rebuilds the button's whole state on each call, so any callback can call it. Order of
     * precedence: a tracked download first, then the two checks, then activeType. It does nothing
     * until onViewCreated has found downloadButton.
     */
    @SuppressLint("DefaultLocale")
    private void refreshButtonState() {
        if(downloadButton != null && storeBean != null) {
            ViewHelper.setVisibleOrGone(actionBarLayout, true);
            ViewHelper.setVisibleOrGone(waitingView, false);
            // Clear the icon and highlight color that the activeType 1 and progress branches add,
            // since each refresh starts from the base look.
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            priceText.setTextColor(getResources().getColor(R.color.bv));

            // Null means no download is tracked for this name. -1 re-offers the download action
            // (id uz) with text pu. Any other value is a percentage: 42 shows "42%" and disables
            // the button.
            Integer progress = CloudStoreManager.getInstance().getDownloadProgress(storeBean.name);
            if(progress != null) {
                if(progress == -1) {
                    progressBar.setVisibility(View.GONE);
                    priceText.setText(R.string.pu);
                    downloadButton.setId(R.id.uz);
                    downloadButton.setBackgroundResource(R.drawable.dn);
                    downloadButton.setOnClickListener(this);
                    downloadButton.setEnabled(true);
                } else {
                    // downloading
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    priceText.setText(String.format("%d%%", progress));
                    priceText.setTextColor(getResources().getColor(R.color.gd));
                    downloadButton.setBackgroundDrawable(null);
                    downloadButton.setOnClickListener(null);
                    downloadButton.setEnabled(false);
                }
                // Returning here skips the enable-and-listen tail below, which would otherwise
                // re-enable the button during a download.
                return;
            }

            progressBar.setVisibility(View.GONE);
            // The ready-or-download choice applies when c.e returns false for this item's name or
            // c.h returns true; otherwise activeType decides.
            if (!androidx.core.app.c.e(getContext(), storeBean.name) || androidx.core.app.c.h(getContext())) {
                // A ready package gets id v1, which onClick sends to onSubscribeClicked; otherwise
                // id uz starts a download.
                if(CloudStoreManager.isPackageReady(storeBean)) {
                    priceText.setText(R.string.t7);
                    downloadButton.setBackgroundResource(R.drawable.ds);
                    downloadButton.setId(R.id.v1);
                } else {
                    priceText.setText(R.string.gq);
                    downloadButton.setBackgroundResource(R.drawable.c9);
                    downloadButton.setId(R.id.uz);
                }
            } else {
                // activeType 1 maps to the unlock action and 2 to the pro offer. Any other value
                // falls back to plain download.
                switch (storeBean.activeType) {
                    // Case 1 also recolors the text and adds a leading icon with 10dp padding,
                    // both cleared again at the top of the next refresh.
                    case 1:
                        priceText.setText(R.string.gq);
                        priceText.setTextColor(getResources().getColor(R.color.gd));
                        downloadButton.setBackgroundResource(R.drawable.d8);
                        downloadButton.setId(R.id.v0);
                        priceText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.i5, 0, 0, 0);
                        priceText.setCompoundDrawablePadding(DensityUtils.dpToPx(getContext(), 10.0F));
                        break;
                    case 2:
                        priceText.setText(R.string.n8);
                        downloadButton.setBackgroundResource(R.drawable.bq);
                        downloadButton.setId(R.id.uy);
                        break;
                    default:
                        priceText.setText(R.string.gq);
                        downloadButton.setBackgroundResource(R.drawable.c9);
                        downloadButton.setId(R.id.uz);
                        break;
                }
            }

            // Every path that is not a download in progress ends with the button enabled and its
            // clicks routed to onClick.
            progressBar.setVisibility(View.GONE);
            downloadButton.setOnClickListener(this);
            downloadButton.setEnabled(true);
        }
    }

    /**
     * After an earlier stored denial, the request is sent only when the user picks allow in the
     * allow-storage dialog; otherwise it is sent at once.
     */
    protected void requestStoragePermission() {
        storageDialogShown = false;
        storagePermissionAsked = NetworkUtils.hasPermission(getActivity(),Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(Preferences.hasDeniedStorage(getActivity())) {
            AllowStorageAccessFragment allowStorageAccessFragment = showAllowStorageDialog();
            // A null dialog leaves the request unsent.
            if(allowStorageAccessFragment != null) {
                allowStorageAccessFragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                    @Override
                    public void onAllowStorage() {
                        NetworkUtils.requestStoragePermission(StoreItemFragment.this);
                    }

                    @Override
                    public void onDismiss() {}
                });
            }
        } else {
            NetworkUtils.requestStoragePermission(this);
        }
    }

    /**
     * Returns null without showing anything if the dialog was already shown since the last
     * requestStoragePermission; otherwise marks it shown and returns what c.b gives for the
     * activity.
     */
    protected AllowStorageAccessFragment showAllowStorageDialog() {
        if(storageDialogShown) return null;

        storageDialogShown = true;
        return androidx.core.app.c.b((AppCompatActivity) getActivity());
    }

    /**
     * Must run before onViewCreated for the screen to be built; returns this for chaining.
     * onSaveInstanceState saves these values and onViewCreated restores the flags and source.
     */
    public StoreItemFragment setStoreItem(BaseMusicInfo storeBean, boolean clearMemoryWhenDestroy, boolean closeWhenDownloadOk, String fromWhere) {
        this.storeBean = storeBean;
        this.clearMemoryWhenDestroy = clearMemoryWhenDestroy;
        this.closeWhenDownloadOk = closeWhenDownloadOk;
        this.fromSource = fromWhere;
        return this;
    }

    /**
     * Callbacks for other package ids are ignored; with closeWhenDownloadOk set, c.d is then
     * called with the activity and this class.
     */
    @Override
    public void onDownloadSuccess(String packageId) {
        if (storeBean != null && TextUtils.equals(storeBean.name, packageId)) {
            refreshButtonState();
            if (closeWhenDownloadOk)
                androidx.core.app.c.d((AppCompatActivity) getActivity(), getClass());
        }
    }

    /**
     * The percentage shown is read back from CloudStoreManager inside refreshButtonState, not
     * taken from the progress argument.
     */
    @Override
    public void onDownloadProgress(String packageId, int progress) {
        if (storeBean != null && TextUtils.equals(storeBean.name, packageId)) {
            refreshButtonState();
        }
    }

    protected String fromSource;
    private boolean closeWhenDownloadOk;
    /**
     * Starts true, so onDestroy clears Glide's memory cache unless setStoreItem turns it off; a
     * bundle without the key restores it as false.
     */
    private boolean clearMemoryWhenDestroy = true;

    /**
     * Nothing is saved when no item is set, so a later restore reads false for both flags and null
     * for the source. The item goes in as its rawJson string under "mStoreBean".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(outState == null || storeBean == null) return;

        outState.putBoolean("closeWhenDownloadOK", closeWhenDownloadOk);
        outState.putBoolean("clearMemoryWhenDestroy", clearMemoryWhenDestroy);
        outState.putString("from", fromSource);
        outState.putString("mStoreBean", storeBean.rawJson);
    }

    /**
     * Called from onViewCreated with the saved bundle, which is null on first creation; if
     * storeBean is still null afterwards, no views are bound.
     */
    abstract void restoreState(Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clearMemoryWhenDestroy && getActivity() != null) {
            Glide.get((Context) getActivity()).clearMemory();
        }
    }

    /**
     * Removing the listener added in onViewCreated stops download callbacks from reaching views
     * that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        androidx.core.app.c.b(this);
        CloudStoreManager.getInstance().removeDownloadListener(this);
    }

    /**
     * Dispatches on the view id set by refreshButtonState; ignored once the fragment is detached,
     * the activity is finishing, or no item is set.
     */
    @Override
    public void onClick(View v) {
        if(!isAdded() || getActivity() == null || getActivity().isFinishing() || storeBean == null) return;
        switch(v.getId()) {
            case R.id.ur: // close
                androidx.core.app.c.d((AppCompatActivity) getActivity(), getClass());
                break;
            case R.id.uz: // download
                ViewHelper.logSelectContent(getActivity(), "Click_Store_Detail", "Download");
                // Without a network a long toast is shown, and neither a download nor a permission
                // request starts.
                if(!TextureUtils.isNetworkAvailable(CollageMakerApplication.getInstance())) {
                    AppUtils.showToast(getString(R.string.lw), Toast.LENGTH_LONG);
                    return;
                }
                if(NetworkUtils.hasStoragePermission(getActivity())) {
                    CloudStoreManager.getInstance().downloadItem(storeBean);
                } else {
                    // Noted so onRequestPermissionsResult can start the download if storage is
                    // granted.
                    pendingAction = 1;
                    requestStoragePermission();
                }
                break;
            case R.id.v0: // unlock
                ViewHelper.logSelectContent(getActivity(), "Click_Store_Detail", "Unlock");
                if(NetworkUtils.hasStoragePermission(getContext())) {
                    androidx.core.app.c.a((AppCompatActivity) getActivity(), storeBean, getFromSource());
                } else {
                    pendingAction = 2;
                    requestStoragePermission();
                }
                break;
            case R.id.v1:
                onSubscribeClicked();
                break;
            case R.id.uy: // pro
                Bundle bundle = new Bundle();
                bundle.putString("PRO_FROM", "商店详情免费试用");
                androidx.core.app.c.a((AppCompatActivity) getActivity(), SubscribeProFragment.class, bundle, R.id.kq, true, true);
                break;
        }
    }

    /**
     * Only the "SubscribePro" key and a key equal to this item's name trigger a refresh.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(TextUtils.equals(key, "SubscribePro") || TextUtils.equals(key, storeBean.name)) {
            refreshButtonState();
        }
    }

    /**
     * Found in onViewCreated; each refresh shows actionBarLayout and hides waitingView.
     */
    private View actionBarLayout;
    private View waitingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.c5, container, false);
    }

    /**
     * Restores the flags, lets the subclass restore the item, picks the title, binds the button
     * views and the list, then subscribes to downloads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewHelper.logSelectContent(getContext(), "Screen", getFromSource());

        // The bundle is null on first creation, so the values from setStoreItem stand.
        if (savedInstanceState != null) {
            closeWhenDownloadOk = savedInstanceState.getBoolean("closeWhenDownloadOK");
            clearMemoryWhenDestroy = savedInstanceState.getBoolean("clearMemoryWhenDestroy");
            fromSource = savedInstanceState.getString("from");
        }
        restoreState(savedInstanceState);

        if (storeBean == null) return;
        // Lookup order: device language, then "en", then the first entry the map yields. A
        // device-language hit with an empty title also falls through to "en", and an "en" entry is
        // kept even if its title is empty.
        localizedInfo = storeBean.themeConfig.textMap.get(DensityUtils.getLocaleLanguage(getContext()));
        if(localizedInfo == null || TextUtils.isEmpty(localizedInfo.first)) {
            // find default locale
            localizedInfo = storeBean.themeConfig.textMap.get("en");
            // With an empty map localizedInfo stays null, and the text row stays blank.
            if(localizedInfo == null && storeBean.themeConfig.textMap.size() > 0) {
                // find any
                for(Map.Entry<String, TextPair> kv : storeBean.themeConfig.textMap.entrySet()) {
                    localizedInfo = kv.getValue();
                    break;
                }
            }
        }

        downloadButton = view.findViewById(R.id.uv);
        priceText = view.findViewById(R.id.va);
        progressBar = view.findViewById(R.id.v7);
        actionBarLayout = view.findViewById(R.id.e9);
        waitingView = view.findViewById(R.id.e8);
        // Runs after all five views are found because it uses them; download callbacks that arrive
        // earlier are skipped by its downloadButton null check.
        refreshButtonState();

        view.findViewById(R.id.ur).setOnClickListener(this);

        recyclerView = view.findViewById(R.id.ri);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtils.dpToPx(getContext(), 60.0F), DensityUtils.dpToPx(getContext(), 90.0F)));
        recyclerView.setAdapter(new StoreDetailAdapter(storeBean.themeConfig));

        androidx.core.app.c.a(this);
        // Removed again in onDestroyView.
        CloudStoreManager.getInstance().addDownloadListener(this);
    }

    /**
     * Only request code 2 is handled. On grant, local packages are reloaded and the action in
     * pendingAction is resumed; on denial the result is logged, the allow-storage dialog may be
     * offered, and the denial is stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 2) {
            if (NetworkUtils.isGranted(grantResults)) {
                CloudStoreManager.getInstance().reloadLocalPackages();
                if(pendingAction == 1) {
                    CloudStoreManager.getInstance().downloadItem(storeBean);
                } else if(pendingAction == 2) {
                    androidx.core.app.c.a((AppCompatActivity) getActivity(), storeBean, getFromSource());
                } else if(pendingAction == 3) {
                    CloudStoreManager.getInstance().purchase(getActivity(), "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro");
                }
                ViewHelper.logSelectContent(getActivity(), "Permission", "Storage/ture");
            } else {
                ViewHelper.logSelectContent(getActivity(), "Permission", "Storage/false");
                // The dialog is offered only if a denial was already stored and hasPermission
                // returns true both now and at the start of the request.
                if(Preferences.hasDeniedStorage(getActivity()) && NetworkUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && storagePermissionAsked) {
                    AllowStorageAccessFragment allowStorageAccessFragment = showAllowStorageDialog();
                    if(allowStorageAccessFragment != null) {
                        allowStorageAccessFragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                            @Override
                            public void onAllowStorage() {
                                androidx.core.app.c.c((AppCompatActivity) StoreItemFragment.this.getActivity());
                            }

                            @Override
                            public void onDismiss() {}
                        });
                    } else {
                        // When the dialog was already shown or c.b returned none, c.c is called
                        // with the activity directly.
                        androidx.core.app.c.c((AppCompatActivity) getActivity());
                    }
                }
                // Stored on every denial, so the next requestStoragePermission first shows the
                // allow-storage dialog.
                Preferences.setDeniedStorage(getActivity(), true);
            }
        }
    }

    @Override
    public void onDownloadStart(String packageId) {
        if (storeBean != null && TextUtils.equals(storeBean.name, packageId)) {
            refreshButtonState();
        }
    }

    @Override
    public void onDownloadFailed(String packageId) {
        if (storeBean != null && TextUtils.equals(storeBean.name, packageId)) {
            refreshButtonState();
        }
    }

    /**
     * One image row; the lock icon and container go with the thumbnail to ImageLoadCallback.
     */
    protected class ImageViewHolder extends RecyclerView.ViewHolder {
        protected final ImageView thumbnail;
        final View lockIcon;
        final View itemContainer;

        ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.v2);
            lockIcon = itemView.findViewById(R.id.ly);
            itemContainer = itemView.findViewById(R.id.lz);
        }
    }

    /**
     * The text row, which getItemViewType puts only at the last position.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final TextView subtitleText;
        final View divider;
        TextViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.vb);
            subtitleText = itemView.findViewById(R.id.v9);
            divider = itemView.findViewById(R.id.ut);
        }
    }

    /**
     * Lists the sample images followed by one text row. With 3 images and no header, getItemCount
     * is 4: positions 0 to 2 are images and 3 is text.
     */
    private class StoreDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean hasHeader;
        private boolean hasFooter;

        private
        ThemeConfig detail;
        private int screenWidth;
        final int headerCount;

        private boolean isProStore;
        private int itemMargin;

        StoreDetailAdapter(ThemeConfig detail) {
            this.detail = detail;
            this.screenWidth = CollageMakerApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
            isProStore = StoreItemFragment.this instanceof StoreDetailFragment;
            // Total horizontal margin, 20dp for a StoreDetailFragment or when hasFooter is set,
            // else 45dp; each image gets half on each side.
            itemMargin = DensityUtils.dpToPx(StoreItemFragment.this.getContext(), isProStore || hasFooter ? 20.0F : 45.0F);
            // The 1 counts the trailing text row; a header adds one more.
            headerCount = hasHeader ? 2 : 1;
        }

        @Override
        public int getItemCount() {
            // A null detail or image list still yields headerCount, so the text row is always
            // present.
            return detail == null ? (headerCount) : (detail.sampleImages == null ? headerCount : detail.sampleImages.size() + headerCount);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is the text row and type 0 an image row using layout dm.
            if (viewType == 1) {
                return new TextViewHolder(StringUtils.inflateLayout(parent, R.layout.dk, parent, false));
            } else if (viewType == 0) {
                return new ImageViewHolder(StringUtils.inflateLayout(parent, R.layout.dm, parent, false));
            } else {
                return new ImageViewHolder(StringUtils.inflateLayout(parent, R.layout.dn, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof TextViewHolder) {
                TextViewHolder vh = (TextViewHolder) holder;
                // The text row stays blank until both the item and its localized title exist.
                if(storeBean == null) return;
                if(localizedInfo == null) return;

                vh.titleText.setText(ViewHelper.capitalizeWords(localizedInfo.first));
                if (storeBean instanceof FilterItem2) {
                    vh.itemView.setPadding(DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 2.5f), DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 20.0F), DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 2.5f), 0);
                    ViewHelper.setVisibleOrGone(vh.divider, true);
                    vh.divider.setBackgroundColor(Color.parseColor(((FilterItem2) storeBean).color));
                    // Count text plus a range: prefix "F" with count 12 appends two spaces and
                    // "F1-F12".
                    ViewHelper.setTextIfNotEmpty(vh.subtitleText, StoreItemFragment.this.getString(R.string.e8, storeBean.count) + "  " + storeBean.prefix + "1-" + storeBean.prefix + storeBean.count);
                } else if(storeBean instanceof LightFxItem){
                    vh.itemView.setPadding(DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 2.5f), DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 20.0F), DensityUtils.dpToPx(StoreItemFragment.this.getContext(), 2.5f), 0);
                    ViewHelper.setVisibleOrGone(vh.divider, false);
                    ViewHelper.setTextIfNotEmpty(vh.subtitleText, StoreItemFragment.this.getString(R.string.k7, storeBean.count) + "  " + storeBean.prefix + "1-" + storeBean.prefix + storeBean.count);
                } else {
                    ViewHelper.setVisibleOrGone(vh.divider, false);
                    // Other item types show the package size and hide the divider.
                    vh.subtitleText.setText(StoreItemFragment.this.getString(R.string.mo, detail.packageSize));
                }
            } else {
                String imageUrl;
                Size2 imageSize ;
                if(hasHeader) {
                    if (position == 0) {
                        imageUrl = detail.headImageUrl;
                        imageSize = detail.headImageSize;
                    } else {
                        Pair2<String, Size2> imageSet = detail.sampleImages.get(position - 2);
                        imageUrl = imageSet.first;
                        imageSize =  imageSet.second;
                    }
                } else {
                    Pair2<String, Size2> imageSet = detail.sampleImages.get(position);
                    imageUrl = imageSet.first;
                    imageSize =  imageSet.second;
                }

                ImageViewHolder ivh = (ImageViewHolder) holder;
                // Images span the screen width minus itemMargin and keep their aspect ratio. At
                // 1080px wide with a 135px margin (45dp at density 3), the width is 945; a
                // 1000x750 image then gets height round(945*750/1000) = 709.
                int expectWidth = screenWidth - itemMargin;
                ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.width = expectWidth;
                params.height = Math.round(((float) expectWidth) * imageSize.getHeight() / imageSize.getWidth());
                params.leftMargin = itemMargin / 2;
                params.rightMargin = itemMargin / 2;
                DrawableTypeRequest<String> request = Glide.with(StoreItemFragment.this.getActivity()).load(imageUrl);
                // Dark placeholder until the load ends; ImageLoadCallback gets the row's views and
                // the URL.
                request.placeholder(new ColorDrawable(0xff1B1B1B));
                request.fitCenter();
                request.into(new ImageLoadCallback(ivh.thumbnail, ivh.lockIcon, ivh.itemContainer, imageUrl));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is type 1 (text); every other position is type 0 (image).
            return position == getItemCount() - 1 ? 1 : 0;
        }
    }
}
