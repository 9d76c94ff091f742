/*
 * Shows a horizontal list of light-effect overlays, applies the chosen one to the edited image
 * through the presenter, and drives its intensity from a 0–100 seek bar. A click on a row updates
 * the purchase panel, then either starts a cloud download for a missing file or applies the item.
 * Download callbacks refresh rows and apply the item once the highlighted one finishes. The
 * applied path is kept under "LightFxPath" in preferences so that the matching row is highlighted
 * again when an effect is already on the image. onViewCreated registers a download listener that
 * onDestroyView removes, and the mReleased flag guards that teardown.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.c;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.LightFxItem;
import com.jalralin.collagemaker.widget.NewFeatureHintView;
import com.jalralin.collagemaker.widget.SeekBarWithTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.SpaceItemDecoration;
import unnamed.CloudStoreManager;
import unnamed.ViewHelper;
import unnamed.LightFxView;
import unnamed.LightFxAdapter;
import unnamed.StoreLightFxFragment;
import unnamed.LightFxInfo;
import unnamed.BitmapCache2;
import unnamed.BaseMusicInfo;
import unnamed.DensityUtils;
import unnamed.ItemListHolder;
import unnamed.FileUtils;
import unnamed.LightFxPresenter;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageLightFxFragment extends ImageBaseFragment<LightFxView,
    LightFxPresenter> implements LightFxView, SeekBarWithTextView.OnValueChangeListener,
    CloudStoreManager.DownloadListener, SharedPreferences.OnSharedPreferenceChangeListener {
  private View mCompareView;
  private View mCoverView;
  private FrameLayout mFooterLayout;
  private LightFxAdapter mLightAdapter;
  private List<ItemListHolder> mCategories;
  /**
   * Intensity in percent, 0–100. The presenter receives it divided by 100, so the default of 80
   * becomes 0.8.
   */
  private int mProgress = 80;
  /**
   * Scroll offset that centres a row: half the screen width minus 32 dp, e.g. 540 − 96 = 444 px on
   * a 1080 px screen at density 3.
   */
  private int mCenterOffset;
  private LinearLayoutManager mLayoutManager;
  private NewFeatureHintView mNewFeatureHintView;
  private SeekBarWithTextView mSeekBar;
  /**
   * Unlock key of a paid item waiting to be unlocked, or null. onSharedPreferenceChanged compares
   * changed keys against it and updateDisplaySizes checks it.
   */
  private String mPendingLightFxPath;
  private BitmapCache2 mBitmapCache;
  /**
   * Set once the teardown in onDestroyView has run. It keeps the panels hidden and stops that teardown from
   * running twice.
   */
  private boolean mReleased;
  /**
   * Last clicked non-paid position, which updateDisplaySizes reselects and applies.
   */
  private int mSelectedPosition;
  private List<LightFxInfo> mLightFxItems;

  RecyclerView mRvLight;

  /**
   * Compare button and footer are shown only for a position above 0 and only before teardown.
   * Callers pass 2 to force them visible regardless of the list position.
   */
  private void setPanelsVisible(int selectedIndex) {
    ViewHelper.setVisibleOrGone(mCompareView, !mReleased && selectedIndex > 0);
    ViewHelper.setVisibleOrGone(mFooterLayout, !mReleased && selectedIndex > 0);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (!isInEditContext()) {
      if (mActivity != null) {
        c.d(mActivity, ImageLightFxFragment.class);
      }
      return;
    }
    view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    mItemView.setSelectionLocked(true);
    mReleased = false;

    if (savedInstanceState != null) {
      // May be overwritten below by the alpha of an effect already on the image.
      mProgress = savedInstanceState.getInt("mProgressOpacity", 0);
    }

    mCenterOffset = DensityUtils.getScreenWidth(mContext) / 2 - DensityUtils.dp2px(mContext, 32.0F);
    mCategories = c.c(mContext);
    // Categories are flattened into one list so that adapter positions index mLightFxItems
    // directly.
    mLightFxItems = new ArrayList<>();
    for (ItemListHolder category : mCategories) {
      mLightFxItems.addAll(category.getItems());
    }
    // Cache size scales with the app's memory class.
    ActivityManager activityManager =
        (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    // Memory class in MB divided by 16, at least 1: 256 gives 16, and 8 gives 0, which is raised
    // to 1.
    int memoryClass = activityManager.getMemoryClass() / 16;
    if (memoryClass <= 0) {
      memoryClass = 1;
    }
    mBitmapCache = new BitmapCache2(memoryClass);
    String tag = getFragmentTag();
    mLightAdapter = new LightFxAdapter(mContext, mLightFxItems, mBitmapCache, tag);
    mRvLight.setAdapter(mLightAdapter);
    int space = DensityUtils.dp2px(mContext, 10.0F);
    mRvLight.addItemDecoration(new SpaceItemDecoration(0, space, space));
    mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
    mRvLight.setLayoutManager(mLayoutManager);
    ItemClickSupport.addTo(mRvLight).setOnItemClickListener((recyclerView, viewHolder, position, itemView) -> {
      // -1 means the click has no adapter position.
      if (position == -1) {
        return;
      }
      LightFxInfo lightFxInfo = mLightFxItems.get(position);
      if (lightFxInfo == null) {
        return;
      }
      mLightAdapter.setSelectedIndex(position);
      setPanelsVisible(position);
      updateSelection(lightFxInfo);
      // A store item whose file is absent is downloaded instead of applied. onDownloadSuccess
      // applies it later if it is still the highlighted row.
      if (lightFxInfo.storeInfo != null && !FileUtils.isFileExists(lightFxInfo.path)) {
        Logger2.logDebug("ImageLightFxFragment", "onClickAdapter begin download");
        CloudStoreManager.getInstance().downloadLightFx(lightFxInfo.storeInfo, lightFxInfo.itemIndex);
      } else {
        // Paid items are not recorded, so mSelectedPosition keeps the last free pick.
        if (!lightFxInfo.isPaid) {
          mSelectedPosition = position;
        }
        applyLightFxItem(lightFxInfo);
      }
    });
    setPanelsVisible(0);
    mCoverView = mActivity.findViewById(R.id.ot);
    ViewHelper.setVisibleOrGone(mCoverView, true);
    mCoverView.setClickable(false);
    mCompareView = mActivity.findViewById(R.id.f0);
    mCompareView.setEnabled(true);
    // Press and hold: down hides the effect and up or cancel shows it again. The cover view is
    // clickable only while the button is held. Move events are not consumed.
    mCompareView.setOnTouchListener((v, event) -> {
      switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
          break;
        case MotionEvent.ACTION_DOWN:
          mPresenter.setLightFxHidden(true);
          mCoverView.setClickable(true);
          return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          mPresenter.setLightFxHidden(false);
          mCoverView.setClickable(false);
          return true;
      }
      return false;
    });
    mNewFeatureHintView = mActivity.findViewById(R.id.zt);
    // The hint is set up only while the "New_Feature_2" flag is false. It sits half the screen
    // height plus 78 dp down.
    if (!Preferences.getPreferences(mContext).getBoolean("New_Feature_2", false)) {
      final int w = DensityUtils.getScreenHeight(mContext) / 2;
      int y = w + DensityUtils.dp2px(mContext, 78.0F);
      mNewFeatureHintView.init(R.layout.e8, "New_Feature_2",
          mContext.getResources().getString(R.string.ly), 1, y);
    }
    mFooterLayout = view.findViewById(R.id.nk);
    int selectedIndex = -1;
    LightFxItem lightFxItem = ItemUtils.getLightFxItem();
    // With an effect already present, its alpha sets the progress (0.65 gives 65) and the row
    // whose path equals the saved "LightFxPath" is highlighted. If no row matches, the index stays
    // -1 and nothing is highlighted. Without an effect, row 0 is selected.
    if (lightFxItem != null) {
      mProgress = (int) (100.0f * lightFxItem.getAlpha());
      mItemView.getGuideHelper().setState(0);
      String savedPath =
          Preferences.getPreferences(mContext).getString("LightFxPath", null);
      if (savedPath != null) {
        for (int i = 0; i < mLightFxItems.size(); i++) {
          if (TextUtils.equals(savedPath, mLightFxItems.get(i).path)) {
            selectedIndex = i;
            break;
          }
        }
      }
      setPanelsVisible(2);
      if (!Preferences.getPreferences(mContext).getBoolean("New_Feature_2", false)) {
        if (mNewFeatureHintView != null) {
          mNewFeatureHintView.show();
        }
      }
    } else {
      selectedIndex = 0;
    }
    mLightAdapter.setSelectedIndex(selectedIndex);
    // Opens the store screen in place of container R.id.kr with slide animations. It goes on the
    // back stack so Back returns here.
    view.findViewById(R.id.gd).setOnClickListener(view1 -> {
      hideNewFeatureHint();
      FragmentTransaction beginTransaction = getActivity().getSupportFragmentManager().beginTransaction();
      beginTransaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
      beginTransaction.replace(R.id.kr, new StoreLightFxFragment(),
          StoreLightFxFragment.class.getName());
      beginTransaction.addToBackStack((String) null);
      beginTransaction.commit();
    });
    mSeekBar = view.findViewById(R.id.j9);
    mSeekBar.setRange(0, 100);
    mSeekBar.setProgress(mProgress);
    mSeekBar.setEnabled(true);
    mSeekBar.setOnValueChangeListener(this);
    // Removed again in onDestroyView. Keep the two calls paired.
    CloudStoreManager.getInstance().addDownloadListener(this);
    c.a(this);
  }

  @Override
  protected Rect computeMaxDisplaySize(int measuredWidth, int measuredHeight) {
    // Display area is the measured size minus a fixed dimension taken off the bottom.
    return new Rect(0, 0, measuredWidth, measuredHeight - AppUtils
        .getDimenPixelSize(R.dimen.g9));
  }

  @Override
  protected void onEditOpened() {
    hideNewFeatureHint();
  }

  /**
   * Saved here and read back in onViewCreated and onViewStateRestored.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putInt("mProgressOpacity", mProgress);
    }
  }

  @Override
  protected void onProClicked() {
    hideNewFeatureHint();
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // The restored value is pushed to the presenter at once, e.g. 55 becomes 0.55.
    if (savedInstanceState != null) {
      mProgress = savedInstanceState.getInt("mProgressOpacity", 0);
      mPresenter.setIntensity(mProgress / 100.0f);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bz;
  }

  /**
   * If a pending item passes both checks, the pending key is cleared, the panel hidden, and the
   * last free position reselected, applied and scrolled to the centre. Otherwise the presenter
   * closes the fragment.
   */
  public void updateDisplaySizes() {
    if (mPendingLightFxPath != null && c.e(mContext, mPendingLightFxPath)
        && !c.h(mContext)) {
      mPendingLightFxPath = null;
      hideBottomPanels();
      mLightAdapter.setSelectedIndex(mSelectedPosition);
      applyLightFxItem(mLightAdapter.getItem(mSelectedPosition));
      mLayoutManager.scrollToPositionWithOffset(mSelectedPosition, mCenterOffset);
      setPanelsVisible(mSelectedPosition);
    } else {
      if (mPresenter != null) {
        mPresenter.closeFragment();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Runs only once, only after setup finished (the seek bar is set), and not when isDetached() returns
    // true.
    if (!this.mReleased && this.mSeekBar != null && !isDetached()) {
      if (this.mBitmapCache != null) {
        this.mBitmapCache.clear();
      }
      if (mLightAdapter != null) {
        mLightAdapter.shutdownExecutor();
      }
      ViewHelper.setVisibleOrGone(mCoverView, false);
      this.mItemView.setSelectionLocked(false);
      this.mReleased = true;
      hideNewFeatureHint();
      hideBottomPanels();
      this.mSeekBar.setOnValueChangeListener(null);
      ViewHelper.setVisibleOrGone(mCompareView, false);
      ViewHelper.setVisibleOrGone(mFooterLayout, false);
      CloudStoreManager.getInstance().removeDownloadListener(this);
      c.b(this);
    }
  }

  @Override
  protected String getFragmentTag() {
    return "ImageLightFxFragment";
  }

  @Override
  protected LightFxPresenter createPresenter() {
    return new LightFxPresenter(getItemView());
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Reacts only to the key of the item waiting for unlock. The adapter is redrawn when the check
    // on that key fails.
    if (key != null && TextUtils.equals(key, mPendingLightFxPath)) {
      Logger2.logDebug("ImageLightFxFragment", "onSharedPreferenceChanged key = " + key);
      if (!c.e(mContext, key)) {
        hideBottomPanels();
        mLightAdapter.notifyDataSetChanged();
      }
    } else if (TextUtils.equals(key, "SubscribePro")) {
      hideBottomPanels();
    }
  }

  @Override
  public void onDownloadStart(String s) {
    if (mLightAdapter != null) {
      // Only keys prefixed "lightfx_" belong to this list. The row found by key is redrawn to show
      // download state.
      if (s != null && s.startsWith("lightfx_")) {
        int index = mLightAdapter.indexOfKey(s);
        mLightAdapter.notifyItemChanged(index);
      }
    }
  }

  @Override
  public void onDownloadProgress(String s, int progress) {
    if (mLightAdapter != null) {
      if (s != null && s.startsWith("lightfx_")) {
        int index = mLightAdapter.indexOfKey(s);
        mLightAdapter.notifyItemChanged(index);
      }
    }
  }

  @Override
  public void onDownloadSuccess(String s) {
    Logger2.logDebug("ImageLightFxFragment", "downloadSuccess stikerName = " + s);
    if (mLightAdapter != null) {
      if (s != null && s.startsWith("lightfx_")) {
        int index = mLightAdapter.indexOfKey(s);
        // An index of -1 means the finished item is not in the list, so the list is rebuilt in
        // place from the categories and the whole adapter redrawn.
        if (index != -1) {
          mLightAdapter.notifyItemChanged(index);
          // Applied only if the finished item is still highlighted, so a late download does not
          // replace a later choice.
          if (index == mLightAdapter.getSelectedIndex()) {
            Logger2.logDebug("ImageLightFxFragment", "downloadSuccess apply lightfx");
            mRvLight.smoothScrollToPosition(index);
            applyLightFxItem(mLightAdapter.getItem(index));
          }
        } else {
          mCategories = c.c(mContext);
          mLightFxItems.clear();
          for (ItemListHolder category : mCategories) {
            mLightFxItems.addAll(category.getItems());
          }
          mLightAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  public void onDownloadFailed(String s) {
  }

  private void applyLightFxItem(LightFxInfo lightFxInfo) {
    // Entries with an empty path are skipped unless their blend mode is -1.
    if (TextUtils.isEmpty(lightFxInfo.path) && lightFxInfo.blendMode != -1) {
      return;
    }
    // The path is saved before the duplicate check, so "LightFxPath" updates even when the same
    // effect is clicked again.
    Preferences.getPreferences(mContext).edit()
        .putString("LightFxPath", lightFxInfo.path).apply();
    LightFxItem currentLightFx = ItemUtils.getLightFxItem();
    if (currentLightFx != null) {
      // Reapplying the current effect returns here and keeps the user's intensity.
      if (currentLightFx.getImageUri().toString().equals(lightFxInfo.path)) {
        return;
      }
    }
    // A new effect starts at its own default progress, which replaces the current seek value.
    mProgress = lightFxInfo.defaultProgress;
    mPresenter.applyMaterial(FileUtils.toUri(lightFxInfo.path), lightFxInfo.blendMode,
        lightFxInfo.fxType, mProgress);
    mSeekBar.setProgress(mProgress);
    // Blend mode -1 hides the hint. Any other mode shows it until "New_Feature_2" is set.
    if (lightFxInfo.blendMode == -1) {
      hideNewFeatureHint();
    } else if (!Preferences.getPreferences(mContext).getBoolean("New_Feature_2", false)) {
      if (mNewFeatureHintView != null) {
        mNewFeatureHintView.show();
      }
    }
  }

  private void hideNewFeatureHint() {
    if (mNewFeatureHintView != null) {
      mNewFeatureHintView.hide();
    }
  }

  private void updateSelection(LightFxInfo lightFxInfo) {
    // For paid items, storeInfo is read here. When both checks pass, its unlock key becomes
    // pending and the panel shows the store entry with its count. Otherwise the panel is hidden
    // and nothing is pending.
    if (lightFxInfo.isPaid && c.e(mContext, lightFxInfo.storeInfo.name)
        && !c.h(mContext)) {
      mPendingLightFxPath = lightFxInfo.unlockKey;
      BaseMusicInfo localMusicInfo = lightFxInfo.storeInfo;
      bindFilterItem(localMusicInfo, getString(R.string.k7,
          new Object[]{localMusicInfo.count}));
    } else {
      hideBottomPanels();
      mPendingLightFxPath = null;
    }
  }

  /**
   * Applies an effect given by path rather than by list row. It clears the row highlight (-1),
   * forces the panels visible, and takes progress from the caller.
   */
  public void applyLightFx(String path, int blendMode, int bundledCategory, int progress) {
    Preferences.getPreferences(this.mContext).edit()
        .putString("LightFxPath", path).apply();
    Uri uri = FileUtils.toUri(path);
    LightFxItem lightFxItem = ItemUtils.getLightFxItem();
    if (lightFxItem != null) {
      if (lightFxItem.getImageUri() == uri) {
        return;
      }
    }
    if (!Preferences.getPreferences(this.mContext).getBoolean("New_Feature_2", false)) {
      if (this.mNewFeatureHintView != null) {
        this.mNewFeatureHintView.show();
      }
    }
    this.mPresenter.applyMaterial(uri, blendMode, bundledCategory, progress);
    mLightAdapter.setSelectedIndex(-1);
    setPanelsVisible(2);
    this.mProgress = progress;
    this.mSeekBar.setProgress(this.mProgress);
  }

  @Override
  public void onValueChanged(SeekBarWithTextView seekWithTxt, int value, boolean fromUser) {
    // Every seek bar change, from the user or not, is sent to the presenter as a fraction.
    this.mProgress = value;
    this.mPresenter.setIntensity(this.mProgress / 100f);
  }

  @Override
  public void onStartTracking(SeekBarWithTextView seekWithTxt) {
  }

  @Override
  public void onStopTracking(SeekBarWithTextView seekWithTxt) {
  }

}
