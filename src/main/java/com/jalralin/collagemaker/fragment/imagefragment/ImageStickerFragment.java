/*
 * Shows a horizontal strip of stickers and hands a tapped sticker to the presenter to place on the
 * image. updateDisplaySizes builds the strip from the comma-separated LocalStickers preference,
 * newest first, followed by eight bundled drawables. It runs when the view is created and again
 * the first time the cloud store reports state 0 with init set; after that the fragment stops
 * listening to the store. addLocalSticker puts a newly obtained sticker at the front of that
 * preference, adds it to the current adapter and places it on the image. A store button opens
 * StoreFragment with a back-stack entry.
 */
package com.jalralin.collagemaker.fragment.imagefragment;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.c;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.appdata.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FileUtils;
import unnamed.FrameConfig;
import unnamed.ItemClickSupport;
import unnamed.Logger2;
import unnamed.Result;
import unnamed.ResultListener;
import unnamed.SpaceItemDecoration;
import unnamed.StickerAdapter;
import unnamed.StoreFragment;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class ImageStickerFragment extends ImageBaseFragment<ResultListener, Result>
    implements ResultListener, CloudStoreManager.StateListener {

  /**
   * Filled in by the view binding before onViewCreated uses it.
   */
  RecyclerView mRecyclerView;

  /**
   * Null until onViewCreated builds the first list, and replaced each time updateDisplaySizes
   * runs; addLocalSticker appends to whichever adapter is current.
   */
  private StickerAdapter mStickerAdapter;

  @Override
  public String getFragmentTag() {
    return "ImageStickerFragment";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.c4;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The state listener is added only when loadIfNeeded returns true; onStateChanged removes it
    // after the first initial update.
    if (CloudStoreManager.getInstance().loadIfNeeded()) {
      CloudStoreManager.getInstance().addStateListener(this);
    }

    mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
    // Converts 10 dp to pixels for the screen density, e.g. 30 px at density 3.0; the value is
    // passed as the second and third spacing arguments, with 0 as the first.
    int tileOffset = DensityUtils.dpToPx(mContext, 10.0F);
    mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, tileOffset, tileOffset));

    updateDisplaySizes();
    view.findViewById(R.id.gd).setOnClickListener(
        v -> {
          // Replaces the kr container with a new StoreFragment that slides in from the bottom on
          // enter and on pop, and adds a back-stack entry so Back returns here; this class's
          // simple name is passed under STORE_FROM.
          Fragment storeFragment = new StoreFragment();
          Bundle bundle = new Bundle();
          bundle.putString("STORE_FROM", ImageStickerFragment.class.getSimpleName());
          storeFragment.setArguments(bundle);
          FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in, R.anim.bottom_out);
          transaction.replace(R.id.kr, storeFragment, StoreFragment.class.getName());
          transaction.addToBackStack(null);
          transaction.commit();
        });


    ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener((recyclerView, holder, position, v) -> {
        // The sticker Uri is read from the item view's tag; an item without a tag adds nothing.
        Uri uri = (Uri) holder.itemView.getTag();
        if (uri == null) {
          return;
        }
        // The display name is the file name taken from the Uri string.
        mPresenter.addSticker(uri, FileUtils.getFileName(uri.toString()));
    });
  }

  @Override
  protected Rect computeMaxDisplaySize(int viewW, int viewH) {
    // The usable area is the whole view minus a fixed gap at the bottom, e.g. a 1080x1920 view
    // with a 150 px gap gives Rect(0, 0, 1080, 1770).
    int gap = AppUtils.getDimenPixelSize(R.dimen.g9);
    return new Rect(0, 0, viewW, viewH - gap);
  }

  @Override
  protected Result createPresenter() {
    return new Result();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Also removes the listener here in case the store never sent its initial state while this
    // view existed.
    CloudStoreManager.getInstance().removeStateListener(this);
  }

  @Override
  public void onStateChanged(int state, boolean init) {
    Logger2.debug("ImageStickerFragment", "onStoreDataChanged : " + init);
    // Only an initial state-0 update rebuilds the list; the listener then removes itself, so later
    // store changes do not rebuild it.
    if (state == 0 && init) {
      updateDisplaySizes();
      CloudStoreManager.getInstance().removeStateListener(this);
    }
  }

  public void addLocalSticker(FrameConfig frameConfig) {
    if (frameConfig == null || frameConfig.name == null) return;

    c.d(mActivity, StoreFragment.class);
    Uri uri = FileUtils.getUriFromPath(c.k(frameConfig.name));
    // The preference holds sticker names joined by commas, newest first.
    String localStickers = Preferences.getPreferences(mContext).getString("LocalStickers", "");
    if (!localStickers.isEmpty()) {
      List<String> stickers = Arrays.asList(localStickers.split(","));
      // A name that is already stored is neither saved again nor added to the adapter, but it is
      // still placed on the image below.
      if (!stickers.contains(frameConfig.name)) {

        // The newest sticker is stored first
        String str = "";
        if (stickers.isEmpty()) {
          str = frameConfig.name;
        } else {
          // Prepending keeps the newest name first, e.g. "b,a" plus "c" becomes "c,b,a".
          str = frameConfig.name + "," + localStickers;
        }
        Preferences.getPreferences(mContext).edit().putString("LocalStickers", str).apply();
        if (mStickerAdapter != null && uri != null) {
          mStickerAdapter.a(uri);
        }
      }
    } else {

      // With no stored names yet, this name becomes the whole list.
      String str2 = frameConfig.name;
      Preferences.getPreferences(mContext).edit().putString("LocalStickers", str2).apply();
      if (mStickerAdapter != null && uri != null) {
        mStickerAdapter.a(uri);
      }
    }

    // Runs whether or not the name was new, and labels the sticker with the config's title rather
    // than its file name.
    mPresenter.addSticker(uri, frameConfig.title);
  }

  private void updateDisplaySizes() {
    // Local stickers come first in their stored order, so the most recently saved one leads the
    // strip.
    ArrayList<Uri> stickerList = new ArrayList<>();
    try {
      String localStickers = Preferences.getPreferences(mContext).getString("LocalStickers", "");
      if (!localStickers.isEmpty()) {
        String[] stickers = localStickers.split(",");

        for (String sticker : stickers) {
          // Empty pieces, such as those produced by ",,", and paths that give no Uri are skipped;
          // an exception while reading keeps whatever was collected so far.
          if (!sticker.isEmpty()) {
            Uri path = FileUtils.getUriFromPath(c.k(sticker));
            if (path != null) {
              stickerList.add(path);
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

      // The eight bundled stickers are always appended after the local ones, so the list is never
      // empty.
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.k8));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.k9));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.k_));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.ka));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.kb));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.kc));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.kd));
      stickerList.add(DensityUtils.readBitmap(mContext, R.drawable.ke));
      // A new adapter replaces the old one on each call, which resets the strip's contents.
      mRecyclerView.setAdapter(mStickerAdapter = new StickerAdapter(mContext, stickerList));
  }
}
