/*
 * Abstract result screen built on BaseMvpActivity and ResultPresenter. onCreate shows card ads and
 * either hides the remove-watermark controls (when c.h holds) or wires two buttons that open
 * SubscribeProFragment. Each button records in removeMarkClicked which one was tapped. When the
 * "SubscribePro" preference later changes and c.h holds, a watermark-icon tap leads to one of the
 * two abstract hooks, chosen by mPendingAction. Back presses go to a visible subscription fragment
 * first, then to the back stack or handleBack. Presenter state is saved and restored with the
 * activity's state.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.advertisement.card.CardAdManager;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.fragment.commonfragment.WelcomeSubFragment;
import com.jalralin.collagemaker.fragment.commonfragment.ImagePreviewFragment;
import com.jalralin.collagemaker.fragment.commonfragment.Give5RateDialog;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.BackPressListener;
import unnamed.Logger2;
import unnamed.ViewHelper;
import unnamed.PrefsHelper;
import unnamed.ResultView;
import unnamed.BaseDialogFragment;
import unnamed.FileUtils;
import unnamed.BundleBuilder;
import unnamed.ResultPresenter;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public abstract class BaseResultActivity
    extends BaseMvpActivity<ResultView, ResultPresenter>
    implements ResultView, BackPressListener {

  /**
   * The two hooks are called only from onSharedPreferenceChanged, after a subscription that the
   * watermark icon started.
   */
  abstract void onSubscribedWithPending();

  abstract void onSubscribedWithoutPending();

  /**
   * Read after a subscription completes to choose between the pending and non-pending hook.
   */
  protected boolean mPendingAction;
  /**
   * The watermark icon sets this to true and the remove-mark button sets it to false, so only the
   * icon path triggers the hooks.
   */
  private boolean removeMarkClicked;

  protected void showImagePreview(ArrayList<String> imagePreviewPathList) {
    FileUtils.filterPaths(imagePreviewPathList);
    // The list is checked after FileUtils.filterPaths. If nothing remains, a toast is shown and no
    // preview opens.
    if (imagePreviewPathList.isEmpty()) {
      AppUtils.showToastOnUiThread(this, getString(R.string.mg));
      return;
    }

    View RelativeLayout_mask = findViewById(R.id.rr);
    // When the view is missing, -1 is passed for both maximum dimensions.
    int maxWidth = (RelativeLayout_mask != null) ? RelativeLayout_mask.getWidth() : -1;
    int maxHeight = (RelativeLayout_mask != null) ? RelativeLayout_mask.getHeight() : -1;

    try {
      if (c.b(this,
          ImagePreviewFragment.class)) {
        return;
      }
      BundleBuilder bundleBuilder = new BundleBuilder();
      bundleBuilder.putInt("Key.Preview.Max.Width", maxWidth);
      bundleBuilder.putInt("Key.Preview.Max.Height", maxHeight);
      bundleBuilder.putStringArrayList("Key.Image.Preview.Path", imagePreviewPathList);
      Bundle args = bundleBuilder.build();

      Fragment fragment = Fragment.instantiate(this,
          ImagePreviewFragment.class.getName(), args);
      FragmentTransaction fragmentTransaction =
          getSupportFragmentManager().beginTransaction();
      // The preview replaces whatever is in R.id.kp under its class-name tag. It is added to the
      // back stack so that onBackPressed pops it instead of calling handleBack.
      fragmentTransaction.replace(R.id.kp,
          fragment, ImagePreviewFragment.class.getName());
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void showSingleImagePreview(String singleImagePreviewPath) {
    ArrayList<String> imagePreviewPathList = new ArrayList<>();
    imagePreviewPathList.add(singleImagePreviewPath);
    showImagePreview(imagePreviewPathList);
  }

  private FrameLayout adContainer;

  @Override
  public void showRateDialog(boolean showAppDialog) {
    Logger2.log("TesterLog-Rate", "弹出EnjoyApp打分对话框");
    // When true, the app's own dialog from ViewHelper is shown. When false, Give5RateDialog is
    // shown through the support fragment manager.
    if (showAppDialog) {
      ViewHelper.showDialog(this);
    } else {
      BaseDialogFragment give5RateDialog = (BaseDialogFragment) Fragment.instantiate(
          this,
          Give5RateDialog.class.getName(), null);
      give5RateDialog.show(getSupportFragmentManager());
    }
  }

  @Override
  public void onPanelClosed() {

  }

  @Override
  public void onBackPressed() {
    // The order of checks matters. A visible SubscribeProFragment consumes the back press before
    // WelcomeSubFragment does, and both come before back-stack handling.
    SubscribeProFragment subscribeProFragment =
        (SubscribeProFragment) c.a(this,
            SubscribeProFragment.class);
    if (subscribeProFragment != null && subscribeProFragment.isVisible()) {
      subscribeProFragment.handleBackPress();
      return;
    }
    WelcomeSubFragment welcomeSubFragment =
        (WelcomeSubFragment) c.a(this,
            WelcomeSubFragment.class);
    if (welcomeSubFragment != null && welcomeSubFragment.isVisible()) {
      welcomeSubFragment.handleBackPress();
      return;
    }

    // When c.a returns 0, handleBack handles back. Otherwise default handling pops the
    // stack, for example the preview added above.
    final int backstackCount = c.a((AppCompatActivity) this);
    if (backstackCount == 0) {
      handleBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This is written on every creation, whatever its previous value.
    PrefsHelper.putBoolean(this,
        "enableDismissGift", true);

    if (c.a((Context) this)) {
      adContainer = findViewById(R.id.cd);

      // Card type 4 is tried first. Type 1 is shown only when showCard reports that type 4 could
      // not be shown.
      if (!CardAdManager.getInstance().showCard(adContainer, 4)) {
        CardAdManager.getInstance().showCard(adContainer, 1);
      }
      CardAdManager.getInstance()
          .setListener(
              type -> {
                // The listener ignores every type except 4, which is shown again in the same
                // container.
                switch (type) {
                  case 4:
                    CardAdManager.getInstance()
                        .showCard(
                            adContainer, type);
                    break;
                }
              });
    }

    final View mRemoveMarkBtn = findViewById(R.id.gv);
    final View mRemoveMarkNoticeView = findViewById(R.id.nh);
    final View ivRemoveMark = findViewById(R.id.fz);
    // When c.h holds, both remove-mark views are hidden and no click listeners are installed, so
    // neither button can open the subscription page.
    if (c.h(this)) {
      ViewHelper.setVisibleOrGone(
          mRemoveMarkBtn, false);
      ViewHelper.setVisibleOrGone(
          mRemoveMarkNoticeView, false);
    } else {
      ViewHelper.setVisibleOrGone(
          mRemoveMarkBtn, true);
      ViewHelper.setVisibleOrGone(
          mRemoveMarkNoticeView, true);
      mRemoveMarkBtn.setOnClickListener(
          v -> {
            removeMarkClicked = false;
            ViewHelper
                .logSelectContent(
                    CollageMakerApplication.getContext(),
                    "Click_Result",
                    "Pro");
            Bundle bundle = new Bundle();
            // Both buttons log the same "Click_Result"/"Pro" event. Only PRO_FROM tells them
            // apart: "Result" for this one, "Result_RemoveMark" for the icon.
            bundle.putString("PRO_FROM", "Result");

            c.a(this,
                SubscribeProFragment.class,
                bundle,
                R.id.kq,
                true,
                true);
          });
      ivRemoveMark.setOnClickListener(
          v -> {
            removeMarkClicked = true;
            ViewHelper
                .logSelectContent(
                    CollageMakerApplication.getContext(),
                    "Click_Result",
                    "Pro");
            Bundle bundle = new Bundle();
            bundle.putString(
                "PRO_FROM", "Result_RemoveMark");

            c.a(this,
                SubscribeProFragment.class,
                bundle,
                R.id.kq,
                true,
                true);
          });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The type-4 card is paused here, and onResume schedules a refresh for the same type.
    CardAdManager.getInstance().pause(4);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    presenter.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected ResultPresenter createPresenter() {
    return new ResultPresenter();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Every resume clears AppState.currentActivity and isReady.
    AppState.currentActivity = null;
    AppState.isReady = false;
    if (c.a(CollageMakerApplication.getContext())) {
      CardAdManager.getInstance().scheduleRefresh(4);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // This pairs with onRestoreInstanceState, so the presenter gets back what it wrote here.
    presenter.onSaveInstanceState(outState);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // super runs first, so the ad teardown logic still applies before the subscription handling
    // below.
    super.onSharedPreferenceChanged(sharedPreferences, key);
    if (TextUtils.equals(key, "SubscribePro")) {
      final View removeMarkBtn = findViewById(R.id.gv);
      if (c.h(this)) {
        ViewHelper.setVisibleOrGone(
            removeMarkBtn, false);
        ViewHelper.setVisibleOrGone(
            findViewById(R.id.nh), false);
        // A subscription started from the remove-mark button only hides the controls. The icon
        // path also runs a hook. Without pending work, ItemUtils.refreshBorder runs before
        // onSubscribedWithoutPending.
        if (removeMarkClicked) {
          if (mPendingAction) {
            onSubscribedWithPending();
          } else {
            ItemUtils.refreshBorder();
            onSubscribedWithoutPending();
          }
        }
      }
    }
  }
}
