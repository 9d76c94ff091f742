/*
 * Lets the user pick a font for the currently selected text item from two lists: a vertical list
 * of regular fonts, and a horizontal list of special font packs whose first entry stands for the
 * default font. Picking a font stores it with Preferences, sets the item's typeface from
 * TypefaceCache and redraws the item view; refreshFontSelection then makes both lists show the
 * item's current font. Entries that are not applied at once are remembered in selectedFont and
 * selectedFontKey and passed to c.a; when a preference whose key equals selectedFontKey later
 * changes, onSharedPreferenceChanged applies that font. The special list and its adapter are
 * created only in onFontListLoaded, hence the null checks on specialFontAdapter.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;

import java.util.List;

import unnamed.AppUtils;
import com.jalralin.collagemaker.fragment.commonfragment.BaseMvpFragment;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FontAdapter;
import unnamed.FontInfo;
import unnamed.FontItem;
import unnamed.FontPresenter;
import unnamed.FontView;
import unnamed.ItemClickListener;
import unnamed.PackInfo;
import unnamed.ShopFontFragment;
import unnamed.SpecialFontAdapter;
import unnamed.StringUtils;
import unnamed.TypefaceCache;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class TextFontPanel extends BaseMvpFragment<FontView, FontPresenter>
        implements CloudStoreManager.DownloadListener, FontView,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned from the layout by TextFontPanel_ViewBinding, which is why it is package-private.
     */
    RecyclerView mRecyclerView;
    RecyclerView mSpecialFontRecyclerView;
    private FontAdapter fontAdapter;
    private LinearLayoutManager fontLayoutManager;
    private SpecialFontAdapter specialFontAdapter;
    private LinearLayoutManager specialLayoutManager;
    /**
     * Special packs in display order; special-list position p maps to fontList.get(p - 1), because
     * position 0 is the default font.
     */
    private List<PackInfo> fontList;
    /**
     * Holds a PackInfo only after a locked special pack was tapped, and is set to null when a
     * regular font takes the store path; onSharedPreferenceChanged uses this to choose which list
     * to update.
     */
    private FontItem selectedFont;
    /**
     * Key of the entry waiting to become available; a preference change with exactly this key
     * triggers applying it.
     */
    private String selectedFontKey;
    /**
     * True after a tap in the special list, false after a tap in the regular list or on the store
     * button; it lets onDownloadSuccess refresh the regular list even when no store fragment is
     * open.
     */
    private boolean hasSpecialFontSelection;

    /**
     * Applies a regular font by name; the art-font flag is cleared first so that
     * refreshFontSelection clears the special list instead of matching the font there.
     * selectFontAndRefresh performs the same steps.
     */
    public void selectFont(String fontName) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem != null) {
            textItem.setArtFont(false);
        }
        applyFont(fontName);
        refreshFontSelection();
    }

    public void selectFontAndRefresh(String fontName) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem != null) {
            textItem.setArtFont(false);
        }
        applyFont(fontName);
        refreshFontSelection();
    }

    /**
     * Reads the font file name from the selected text item and mirrors it in both lists; does
     * nothing when no text item is selected.
     */
    private void refreshFontSelection() {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem == null) {
            return;
        }
        String fontName = textItem.getFontFileName();
        // An art font is looked up in the special list and scrolled to; otherwise the special
        // selection is cleared with -1 and that list returns to its start.
        if (textItem.isArtFont() && specialFontAdapter != null) {
            specialFontAdapter.selectByFontKey(fontName);
            specialLayoutManager.scrollToPositionWithOffset(specialFontAdapter.getActiveIndex(), 0);
        } else if (specialFontAdapter != null) {
            specialFontAdapter.setSelectedIndex(-1);
            specialLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        // fontAdapter must already exist, which is why onViewCreated creates it before its first
        // call here.
        fontAdapter.selectFontKey(fontName);
        fontLayoutManager.scrollToPosition(fontAdapter.getSelectedPosition());
    }

    /**
     * Without a selected text item nothing is stored; otherwise SelectFontPosition is reset to 0,
     * the name is persisted, and the typeface and the style preset for that name are applied
     * before redrawing.
     */
    private void applyFont(String fontName) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem == null) {
            return;
        }
        StringUtils.putInt(mContext, "SelectFontPosition", 0);
        Preferences.setTextFont(mContext, fontName);
        textItem.setTypeface(TypefaceCache.getTypeface(mContext, fontName));
        textItem.applyStylePreset(fontName);
        refreshView();
    }

    @Override
    public void onFontListLoaded(List<PackInfo> fontList) {
        // A null or empty list is ignored, leaving any earlier special list and adapter in place.
        if (fontList == null || fontList.size() == 0) return;
        this.fontList = fontList;
        // Orientation 0 makes the special list horizontal; the layout manager and adapter are
        // created together, so specialLayoutManager is non-null whenever specialFontAdapter is.
        specialLayoutManager = new LinearLayoutManager(mContext, 0, false);
        mSpecialFontRecyclerView.setLayoutManager(specialLayoutManager);
        specialFontAdapter = new SpecialFontAdapter(mContext, fontList);
        mSpecialFontRecyclerView.setAdapter(specialFontAdapter);
        refreshFontSelection();
        new ItemClickListener(mSpecialFontRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder v, int position) {
                // Position 0 is the default-font entry; any later position p maps to
                // fontList.get(p - 1), so position 3 picks the third pack.
                if (position == 0) {
                    mPresenter.selectDefaultFont();
                    refreshFontSelection();
                } else {
                    hasSpecialFontSelection = true;
                    PackInfo packInfo = fontList.get(position - 1);
                    // A pack with activeType 1 that isPackLocked reports as locked is remembered
                    // as pending and passed to c.a, and it is not applied here.
                    if (packInfo.activeType == 1 && isPackLocked(packInfo.name)) {
                        selectedFont = packInfo;
                        selectedFontKey = packInfo.name;
                        c.a((AppCompatActivity) getActivity(), packInfo,
                                "Font编辑页");
                        return;
                    }
                    fontAdapter.selectFontKey(packInfo.getLocalPath());
                    // The offset is half the regular list's height minus 15 dp converted by
                    // DensityUtils, which places the chosen row near the middle; with a 600 px
                    // list and a 30 px conversion, the row sits 270 px from the top.
                    fontLayoutManager.scrollToPositionWithOffset(fontAdapter.getSelectedPosition(),
                            mRecyclerView.getHeight() / 2
                                    - DensityUtils.dpToPx(mContext, 15.0F));
                    specialFontAdapter.setSelectedIndex(position);
                    // The presenter receives the pack together with its list position, which
                    // counts the default entry.
                    mPresenter.selectSpecialFont(fontList.get(position - 1), position);
                }
            }
        };
    }

    @Override
    public void onSpecialFontChanged(int idx) {
        if (specialFontAdapter != null) {
            specialFontAdapter.setActiveIndex(idx);
        }
    }

    @Override
    public void onItemSelected(int id) {
        // id counts the default entry, so only id > 0 names a pack; this mirrors a tap and scrolls
        // the regular list with the same centring offset that the tap handler uses.
        if (specialFontAdapter != null && fontList != null && id > 0) {
            specialFontAdapter.setActiveIndex(-1);
            specialFontAdapter.setSelectedIndex(id);
            mPresenter.selectSpecialFont(fontList.get(id - 1), id);
            fontAdapter.selectFontKey(fontList.get(id - 1).getLocalPath());
            fontLayoutManager.scrollToPositionWithOffset(fontAdapter.getSelectedPosition(),
                    mRecyclerView.getHeight() / 2
                            - DensityUtils.dpToPx(mContext, 15.0F));
        }
    }

    @Override
    public void onItemLocked(int id) {
        // Uses the same id rule as onItemSelected; a locked pack only clears the active mark and
        // shows a toast.
        if (specialFontAdapter != null && fontList != null && id > 0) {
            specialFontAdapter.setActiveIndex(-1);
            AppUtils.showToast(AppUtils.getStringById(R.string.cp), 0);
        }
    }

    public void selectFontFromNetwork(String fontName) {
        TextItem textItem = ItemUtils.getSelectedTextItem();
        if (textItem != null) {
            textItem.setArtFont(false);
        }
        // setCurrentFont runs before refreshFontSelection asks the adapter to select the same
        // name.
        fontAdapter.setCurrentFont(fontName);
        applyFont(fontName);
        refreshFontSelection();
    }

    @Override
    public void onDownloadSuccess(String fontPath) {
        // Only paths starting with font_ count, and the regular list is refreshed only while a
        // ShopFontFragment is open or a special pick is pending; fontPath must not be null.
        if (fontPath.startsWith("font_")) {
            if (hasFragmentOfType(ShopFontFragment.class) || hasSpecialFontSelection) {
                fontAdapter.refreshFontState(fontPath, hasSpecialFontSelection);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter and layout manager are created before refreshFontSelection, which uses both;
        // the adapter is attached to the view only afterwards.
        fontAdapter = new FontAdapter(mContext);
        fontLayoutManager = new LinearLayoutManager(mContext);
        refreshFontSelection();
        mRecyclerView.setAdapter(fontAdapter);
        mRecyclerView.setLayoutManager(fontLayoutManager);
        // The special list is built later, in onFontListLoaded.
        mPresenter.loadFonts(mContext);
        new ItemClickListener(mRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder v, int position) {
                TextItem textItem = ItemUtils.getSelectedTextItem();
                FontInfo fontInfo = fontAdapter.getFontInfo(position);
                if (textItem == null || fontInfo == null) {
                    return;
                }
                // Only FontAdapter.ViewHolder rows carry the nameView checked below; any other row
                // is ignored.
                if (!(v instanceof FontAdapter.ViewHolder)) {
                    return;
                }
                hasSpecialFontSelection = false;
                // A visible nameView sends the font down the store path. selectedFont is nulled so
                // that the later preference change takes the regular-font branch, and the key is
                // kept for matching.
                if (ViewHelper.isViewShown(((FontAdapter.ViewHolder) v).nameView)) {
                    selectedFont = null;
                    selectedFontKey = fontInfo.fontKey;
                    c.a(mActivity, CloudStoreManager.getInstance()
                            .findItemByType(3, fontInfo.fontKey), "Font编辑页");
                } else {
                    // Otherwise the font is applied directly, with the art-font flag cleared so
                    // the special list does not match it.
                    fontAdapter.setSelectedPosition(position);
                    Preferences.setTextFont(mContext, fontInfo.fontName);
                    textItem.setTypeface(TypefaceCache.getTypeface(mContext, fontInfo.fontName));
                    textItem.setFontName(fontInfo.fontName);
                    textItem.setArtFont(false);
                    refreshView();
                }
            }
        };
        ((AppCompatImageView) view.findViewById(R.id.gd))
                .setOnClickListener((e) -> {
                    ViewHelper.logSelectContent(mContext, "Click_Image_Text", "Store");
                    // Nothing is opened once the activity is gone or finishing, or once this
                    // fragment is no longer added.
                    if (getActivity() == null || getActivity().isFinishing() ||
                            !isAdded()) {
                        return;
                    }
                    hasSpecialFontSelection = false;
                    Fragment fragment = new ShopFontFragment();
                    Bundle args = new Bundle();
                    // The store opens with its import option on and its top bar hidden; it
                    // replaces the container R.id.kr and is put on the back stack, so Back returns
                    // to this panel.
                    args.putBoolean("SHOW_IMPORT", true);
                    args.putBoolean("STORE_SHOW_TOPBAR", false);
                    fragment.setArguments(args);
                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out,
                            R.anim.bottom_in, R.anim.bottom_out);
                    fragmentTransaction.replace(R.id.kr, fragment,
                            ShopFontFragment.class.getName());
                    fragmentTransaction.addToBackStack((String) null);
                    fragmentTransaction.commit();
                });

        // Registered here and removed in onDestroyView; c.a(this) is likewise paired with
        // c.b(this) there.
        CloudStoreManager.getInstance().addDownloadListener(this);
        c.a(this);
    }

    public void onTextItemChanged(TextItem textItem) {
        // Items without a font name are skipped.
        if (textItem == null || TextUtils.isEmpty(textItem.getFontName())) {
            return;
        }
        refreshFontSelection();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs only for the pending key, and an empty key never matches.
        if (!TextUtils.isEmpty(key) && TextUtils.equals(key, selectedFontKey)) {
            // A null or non-pack selectedFont means a regular font was pending: the adapter
            // updates that font's state, and then the font at the adapter's selected position is
            // applied.
            if (selectedFont == null || !(selectedFont instanceof PackInfo)) {
                fontAdapter.updateFontState(key);
                TextItem selector = ItemUtils.getSelectedTextItem();
                FontInfo fontInfo = fontAdapter.getFontInfo(fontAdapter.getSelectedPosition());
                if (selector != null && fontInfo != null) {
                    Preferences.setTextFont(mContext, fontInfo.fontName);
                    selector.setTypeface(TypefaceCache.getTypeface(mContext, fontInfo.fontName));
                    selector.setFontName(fontInfo.fontName);
                    selector.setArtFont(false);
                    refreshView();
                }
                fontLayoutManager.scrollToPosition(fontAdapter.getSelectedPosition());
            } else {
                // A pending pack is marked in the special list and sent to the presenter with that
                // list's active index; selectedFont only becomes a PackInfo through the special
                // list's tap handler, so specialFontAdapter exists here.
                PackInfo packInfo = (PackInfo) selectedFont;
                specialFontAdapter.setSpecialFontKey(key);
                mPresenter.selectSpecialFont(packInfo, specialFontAdapter.getActiveIndex());
                fontAdapter.selectFontKey(packInfo.getLocalPath());
                fontLayoutManager.scrollToPosition(fontAdapter.getSelectedPosition());
            }
        } else if (TextUtils.equals("SubscribePro", key) && c.h(mContext)) {
            fontAdapter.refresh();
        }
    }

    @Override
    protected FontPresenter createPresenter() {
        return new FontPresenter();
    }

    /**
     * Only download success matters to this panel; start, progress and failure are ignored.
     */
    @Override
    public void onDownloadStart(String pid) {
    }

    @Override
    public void onDownloadProgress(String pid, int progress) {
    }

    @Override
    public void onDownloadFailed(String pid) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CloudStoreManager.getInstance().removeDownloadListener(this);
        c.b(this);
    }

    @Override
    public void refreshView() {
        // mItemView may be null, and in that case the redraw is skipped.
        if (mItemView != null) {
            mItemView.invalidate();
        }
    }

    /**
     * True while the store item is locked for this user.
     */
    private boolean isPackLocked(String key) {
        // Never locked while c.h is true; otherwise c.e decides for each key.
        return !c.h(mContext) && c.e(mContext, key);
    }

    private boolean hasFragmentOfType(Class cls) {
        return c.b(mActivity, cls);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf;
    }

    @Override
    protected String getFragmentTag() {
        return "TextFontPanel";
    }
}
