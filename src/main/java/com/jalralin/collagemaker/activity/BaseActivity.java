/*
 * Base activity for the app's screens. onCreate registers the activity with the event bus and as a
 * preference-change listener, and onDestroy removes both registrations. Pause and resume are
 * forwarded to LifecycleTracker, except on result and settings screens. A change to either of two
 * preference keys tears down card ads through destroyAd, but only while c.a(this) is false.
 * returnToMainActivity clears shared editing state in ItemUtils, TransformState and AppState
 * before it returns to MainActivity.
 */
package com.jalralin.collagemaker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.c;

import com.jalralin.collagemaker.advertisement.card.CardAdManager;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

import org.greenrobot.eventbus.Subscribe;

import unnamed.ContextWrapperHelper;
import unnamed.EventBusHelper;
import unnamed.ExitHelper;
import unnamed.LifecycleTracker;
import unnamed.Logger2;
import unnamed.PermissionUtils;
import unnamed.TransformState;
import unnamed.ViewHelper;

public abstract class BaseActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  static {
    // The static block runs once, when the class is loaded and before any activity exists, so
    // AppCompat views can load vector drawables from resources.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  protected ExitHelper exitHelper;

  protected boolean needsAdRefresh = false;

  protected BaseActivity() {
    exitHelper = new ExitHelper();
  }

  /**
   * Subclasses supply the name that onCreate logs as the "Screen" content event.
   */
  protected abstract String getScreenName();

  /**
   * The flag defaults to true when it is absent, and it is only written while still true, so
   * repeated calls cost no extra write.
   */
  protected void markNotNewUser() {
    if (Preferences.getPreferences(this).getBoolean("isNewUser", true)) {
      Preferences.getPreferences(this)
          .edit()
          .putBoolean("isNewUser", false)
          .apply();
    }
  }

  public void destroyAd() {
    // Throwable is caught so that a failure while tearing down ads cannot escape into
    // onSharedPreferenceChanged, which calls this method.
    try {
      CardAdManager.getInstance().destroy();
      PermissionUtils.reset();
    } catch (Throwable e) {
      Logger2.log("BaseActivity", "destroyAd error: " + e.getMessage());
      e.printStackTrace();
    }
  }

  protected void returnToMainActivity() {
    Logger2.log("BaseActivity", "return2MainActivity");
    // MainActivity returns here so it never starts and then finishes itself.
    if (this.getClass().equals(MainActivity.class)) {
      Logger2.log("BaseActivity", "Call return2MainActivity From MainActivity");
      return;
    }
    ItemUtils.setSizeRatio(0);
    ItemUtils.setTextValue(null);
    TransformState.reset();
    Intent intent = new Intent();
    CardAdManager.getInstance().releaseCard(4);
    // With CLEAR_TOP, an existing MainActivity in the task is reused and every activity above it
    // is finished.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(this, MainActivity.class);
    AppState.setMode(0);
    ItemUtils.releaseAll();
    startActivity(intent);
    finish();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    // The base context is wrapped before the framework sees it, so resources resolved by this
    // activity go through the wrapped context.
    super.attachBaseContext(ContextWrapperHelper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    EventBusHelper.getInstance().register(this);
    // Each registration here has a matching removal in onDestroy. Without those removals, the bus
    // and the preferences would keep a reference to a destroyed activity.
    c.a((SharedPreferences.OnSharedPreferenceChangeListener) this);

    if (this instanceof ImageResultActivity) {
      markNotNewUser();
    }

    boolean fromResultPage =
        getIntent().getBooleanExtra("EXTRA_KEY_FROM_RESULT_PAGE", false);
    boolean fromCrop = getIntent().getBooleanExtra("FROM_CROP", false);
    // This runs only on a fresh start, not on recreation. An ImageEditActivity opened without
    // either extra drops every item, so editing starts empty. An activity returning from the
    // result page or from crop keeps its items.
    if (savedInstanceState == null) {
      if (this instanceof ImageEditActivity) {
        if (!fromResultPage && !fromCrop) {
          ItemUtils.releaseAll();
          Logger2.log("BaseActivity",
              "Not result page and not from result page back");
        }
      }
    }

    ViewHelper.logSelectContent(this, "Screen", getScreenName());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.getInstance().unregister(this);
    c.b((SharedPreferences.OnSharedPreferenceChangeListener) this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (!(this instanceof BaseResultActivity) && !(this instanceof SettingActivity)) {
      LifecycleTracker.getInstance().onPause(AppState.resumedActivity);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!(this instanceof BaseResultActivity) && !(this instanceof SettingActivity)) {
      LifecycleTracker.getInstance().onResume(AppState.resumedActivity);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Logger2.log("BaseActivity", "onSharedPreferenceChanged key = " + key);
    // Only the two listed keys are considered, and the ads are destroyed only when c.a(this) is
    // false at that moment.
    if ((TextUtils.equals(key, "vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads")
        || TextUtils.equals(key, "SubscribePro")) && !c.a((Context) this)) {
      destroyAd();
    }
  }

  @Subscribe
  public void onEvent(Object obj) {
  }
}
