/*
 * Home screen that sends taps on its entry buttons to the photo selector, the camera recorder,
 * settings or the subscription screen, with a runtime permission check before each route. A tap
 * records what it wants in mPendingAction or mPendingCameraAction before it asks for permission.
 * onRequestPermissionsResult reads that value back to decide where to go, so the field must be set
 * before the request. onCreate may attach a 1x1 GpuTestView whose result comes back through
 * GpuTestHandler as message 8; the handler stores the GPU model and removes the view. The feedback
 * flag and the camera Uri survive recreation through the saved instance state.
 */
package com.jalralin.collagemaker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AnalyticsEvent;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.EntryPoint;
import com.jalralin.collagemaker.appdata.FilePathStore;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.filter.FilterFactory;
import com.jalralin.collagemaker.filter.GpuTestView;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.fragment.commonfragment.SubscribeProFragment;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.torsavia.glitchvideo.CameraActivity;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import unnamed.ActivityHelper;
import unnamed.AppUtils;
import unnamed.CloudStoreManager;
import unnamed.ContextWrapperHelper;
import unnamed.DensityUtils;
import unnamed.DeviceUtils;
import unnamed.Logger2;
import unnamed.MainPresenter;
import unnamed.NetworkUtils;
import unnamed.PermissionUtils;
import unnamed.SystemUtils;
import unnamed.TextureUtils;
import unnamed.TransformState;
import unnamed.ViewCallback;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class MainActivity extends BaseMvpActivity<ViewCallback, MainPresenter> implements ViewCallback, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created in onCreate before the GPU test starts, so the test has a handler to post its result
     * message to.
     */
    private Handler mHandler;
    /**
     * Once true it stays true: each update ORs the new check result into the old value, and the
     * value is saved and restored with the instance state.
     */
    private boolean mHasReportFeedback = false;
    View mBtnPro;
    /**
     * Set by ActivityNav.takePhoto when storage is granted with pending action 2. It is consumed
     * and cleared when request 4 returns, and saved as a string across recreation.
     */
    private Uri mCameraUri;
    /**
     * True while either of the preference keys firstRequestP or firstRequestCP is missing. In that
     * case onRequestPermissionsResult may write firstRequestCP.
     */
    private boolean mIsFirstPermissionRequest;
    /**
     * True only when the share feedback check in onCreate returned 2. Later storage grants then
     * rerun that check, and storage denials show a toast.
     */
    private boolean mIsFromShare = false;
    View mProgressView;

    /**
     * Makes getStorageAccessFragment hand out a fragment at most once per checkStoragePermission
     * round.
     */
    private boolean mStorageFragmentShown;

    /**
     * Snapshot of the WRITE_EXTERNAL_STORAGE check, taken before asking. The denial branch of the
     * storage result tests it again.
     */
    private boolean mHasStoragePermission;
    /**
     * -1 means nothing is pending, 1 opens the selector (edit button or store auto-show) and 2
     * takes a photo. It is reset to -1 after every storage permission result.
     */
    private int mPendingAction = -1;
    /**
     * Value 2 means launch the camera once request 1086 comes back fully granted. Each record tap
     * resets it to -1 first.
     */
    private int mPendingCameraAction = -1;
    View gallery;
    View camera;

    /**
     * Holds the activity only weakly, so a late GPU test message does not keep a destroyed
     * activity alive; messages that arrive after collection are dropped.
     */
    private static class GpuTestHandler extends Handler {

        private final WeakReference<MainActivity> mActivityRef;

        GpuTestHandler(MainActivity mainActivity) {
            this.mActivityRef = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message message) {
            MainActivity mainActivity = this.mActivityRef.get();
            Logger2.debug("MainActivity", "HandleMessage Activity=" + mainActivity);
            if (mainActivity != null) {
                int what = message.what;
                // 8 is the code onCreate passes to gpuTestView.start.
                if (what == 8) {
                    Object obj = message.obj;
                    if (obj != null) {
                        GpuTestView gpuTestView = (GpuTestView) obj;
                        String gpuModel = gpuTestView.getGpuModel();
                        Logger2.debug("MainActivity", "HandleMessage gpuModel=" + gpuModel);
                        // Only a non-empty model is written to preferences; a null or empty model
                        // leaves the stored value as it was.
                        if (!(gpuModel == null || gpuModel.equals(""))) {
                            Preferences.getPreferences(mainActivity).edit().putString("gpuModel", gpuModel).apply();
                            Logger2.debug("MainActivity", "HandleMessage set gpuModel");
                        }
                        // The test view is removed whether or not a model was found. A failed
                        // removal is logged and not rethrown.
                        ViewGroup viewGroup = mainActivity.findViewById(R.id.or);
                        Logger2.debug("MainActivity", "HandleMessage mainLayout=" + viewGroup);
                        if (viewGroup != null) {
                            try {
                                viewGroup.removeView(gpuTestView);
                            } catch (Exception e) {
                                Logger2.debug("MainActivity", "HandleMessage removeView failed");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A visible subscription fragment handles the back press itself, before any other back
        // handling.
        SubscribeProFragment subscribeProFragment = (SubscribeProFragment) c.a(this, SubscribeProFragment.class);
        if (subscribeProFragment != null) {
            if (subscribeProFragment.isVisible()) {
                subscribeProFragment.handleBackPress();
                return;
            }
        }
        // Only when this check returns 0 is the back press logged and offered to
        // ActivityHelper.handleBack. A true result from handleBack consumes the press, so the
        // activity is not closed.
        if (c.a((AppCompatActivity) this) == 0) {
            ViewHelper.logSelectContent(this, "Click_Main", "Back");
            if (ActivityHelper.handleBack((Activity) this, false)) {
                Logger2.debug("MainActivity", "\u70b9\u51fb\u4e86\u8fd4\u56de\u952e");
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * With storage already granted it goes straight to the selector with mPendingAction. Otherwise
     * a storage access fragment is shown if storage was denied before, or else the system
     * permission request is made. In both of those cases the outcome comes back through
     * onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        // A new edit session lets the selector show its full-screen ad once more.
        Preferences.setShowFullAdTag(this, 0);
        if (NetworkUtils.hasStoragePermission((Context) this)) {
            ActivityNav.startSelect(this, this.mPendingAction);
            return;
        }
        // Cleared so that getStorageAccessFragment can return a fragment for this attempt.
        this.mStorageFragmentShown = false;
        this.mHasStoragePermission = NetworkUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
        if (Preferences.hasDeniedStorage(this)) {
            AllowStorageAccessFragment storageAccessFragment = getStorageAccessFragment();
            if (storageAccessFragment != null) {
                storageAccessFragment.setListener(new MainAllowStorageListener(this));
            }
        } else {
            NetworkUtils.requestStoragePermission(this);
        }
    }

    /**
     * Reached from the record button once camera and audio are granted, or after request 1086 is
     * granted with pending camera action 2.
     */
    public void launchCamera() {
        startActivity(new Intent(this, CameraActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a9;
    }

    /**
     * Returns null if a fragment was already handed out this round. Otherwise it marks the round
     * and returns whatever c.b gives, which callers still null-check.
     */
    private AllowStorageAccessFragment getStorageAccessFragment() {
        if (this.mStorageFragmentShown) {
            return null;
        }
        this.mStorageFragmentShown = true;
        return c.b((AppCompatActivity) this);
    }

    @Override
    protected void onInitData() {
        // The store sync runs only in home mode; its progress is shown through onSyncStarted and
        // onSyncFinished.
        if (AppState.isHomeMode()) {
            CloudStoreManager.getInstance().syncStore();
        }
    }

    @Override
    protected String getScreenName() {
        return "MainActivity";
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter();
    }

    /**
     * Called from onCreate and whenever the remove-ads or SubscribePro preference changes.
     */
    public void updateProButton() {
        ViewHelper.setVisibleOrGone(this.mBtnPro, !c.h(this));
    }

    /**
     * Stores the store target in this activity's intent, then runs the permission flow with
     * pending action 1. An empty detail does nothing. The storage denial paths remove these extras
     * again.
     */
    public void openStoreAutoShow(String detail, int type, int subtype) {
        if (!TextUtils.isEmpty(detail)) {
            getIntent().putExtra("STORE_AUTOSHOW_NAME", detail);
            getIntent().putExtra("STORE_AUTOSHOW_TYPE", type);
            // The sticker subtype is stored only for types 1 and 3; for example, type 2 keeps only
            // the name and the type.
            if (type == 1 || type == 3) {
                getIntent().putExtra("STICKER_SUB_TYPE", subtype);
            }
            this.mPendingAction = 1;
            checkStoragePermission();
        }
    }

    @Override
    public void onSyncStarted() {
        // Posted to the UI thread so the progress view can be toggled from any thread the sync
        // reports on.
        runOnUiThread(() -> ViewHelper.setVisibleOrGone(mProgressView, true));
    }

    @Override
    public void onSyncFinished() {
        runOnUiThread(() -> ViewHelper.setVisibleOrGone(mProgressView, false));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger2.debug("MainActivity", "onActivityResult start");
        // Request 4 is the camera capture, and -1 is RESULT_OK. Any other result sets the app mode
        // back to 0.
        if (requestCode == 4) {
            if (resultCode == -1) {
                StringBuilder sb = new StringBuilder();
                sb.append("onActivityResult :Take camera result. Uri = ");
                sb.append(this.mCameraUri);
                Logger2.verbose("MainActivity", sb.toString());
                ActivityNav.onCameraResult(this, requestCode, resultCode, intent, this.mCameraUri);
            } else {
                AppState.setMode(0);
            }
            // The Uri is cleared on success and on cancel alike, so a later capture never reuses
            // it.
            this.mCameraUri = null;
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == 13 && intent != null) {
            String stringExtra = intent.getStringExtra("STORE_AUTOSHOW_NAME");
            int intExtra = intent.getIntExtra("STORE_AUTOSHOW_TYPE", -1);
            int intExtra2 = intent.getIntExtra("STICKER_SUB_TYPE", 0);
            if (intExtra != -1 && !TextUtils.isEmpty(stringExtra)) {
                openStoreAutoShow(stringExtra, intExtra, intExtra2);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle;
        // fq is the Pro button, g9 settings, gs record and kw edit. Any other id, such as the ll
        // view that the binding also wires here, falls through and does nothing.
        int id = view.getId();
        if (id != R.id.fq) {
            if (id != R.id.g9) {
                if (id == R.id.gs) {
                    ViewHelper.logSelectContent(this, "Main_Entry", "Record");

                    Context context = CollageMakerApplication.getContext();
                    boolean hasStorage = SystemUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
                    Context context2 = CollageMakerApplication.getContext();
                    boolean hasCamera = SystemUtils.hasPermission(context2, "android.permission.CAMERA");
                    Context context3 = CollageMakerApplication.getContext();
                    boolean hasAudio = SystemUtils.hasPermission(context3, "android.permission.RECORD_AUDIO");
                    // Only camera and audio decide whether the camera may launch; the storage
                    // result only adds storage to the list of permissions asked for.
                    boolean granted = hasCamera & hasAudio;
                    this.mPendingCameraAction = -1;
                    if (!granted) {
                        // Either preference key being absent counts as a first request.
                        this.mIsFirstPermissionRequest = !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("firstRequestP");
                        this.mIsFirstPermissionRequest = this.mIsFirstPermissionRequest || !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).contains("firstRequestCP");
                        // The system request is made on a first request or when a rationale
                        // applies. Otherwise a dialog points the user to settings instead of
                        // asking again.
                        if (this.mIsFirstPermissionRequest || SystemUtils.shouldShowRationale(this, !hasStorage, !hasCamera, !hasAudio)) {
                            this.mPendingCameraAction = 2;
                            requestPermissions(SystemUtils.getPermissions(!hasStorage, !hasCamera, !hasAudio), 1086);
                        } else {
                            SystemUtils.showGoToSettingsDialog(this, true, true, null);
                        }
                    }
                    if (granted) {
                        // Below API 23 the camera must also open (the user may block it). If not, a toast
                        // is shown and nothing launches.
                        if (Build.VERSION.SDK_INT < 23 && !TextureUtils.isPermissionGranted()) {
                            AppUtils.showToast(getString(R.string.rd), 0);
                            return;
                        }
                        launchCamera();
                    }
                } else if (id == R.id.kw) {
                    // The edit entry sets mode 1 and drops any earlier file path extra, so the
                    // selector starts without a previously chosen file.
                    this.mPendingAction = 1;

                    ViewHelper.logAnalyticsEvent(this, AnalyticsEvent.edit_open);
                    ViewHelper.logSelectContent(this, "Main_Entry", "Edit");
                    getIntent().removeExtra("EXTRA_KEY_FILE_PATH");
                    getIntent().putExtra("EXTRA_KEY_MODE", this.mPendingAction);
                    checkStoragePermission();
                }
            } else {
                ActivityNav.openSettings(this);
                ViewHelper.logSelectContent(this, "Click_Main", "Setting");
                Logger2.debug("TesterLog-Ad", "\u70b9\u51fbSetting");
            }
        } else {
            ViewHelper.logSelectContent(this, "Click_Main", "Pro");
            bundle = new Bundle();
            bundle.putString("PRO_FROM", "Main");
            // Opens the subscription fragment in container kq, tagged with PRO_FROM=Main.
            c.a(this, SubscribeProFragment.class, bundle, R.id.kq, true, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.isHomeMode()) {
            ViewHelper.logUserEvent(this, "首页展示");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("onCreate=");
        sb.append(this);
        sb.append(", savedInstanceState=");
        sb.append(savedInstanceState);
        Logger2.debug("MainActivity", sb.toString());
        // Runs only on a fresh creation, not after a restore. A feedback result of 2 marks the
        // launch as coming from share, and a negative result sets the reported flag. For example,
        // -1 sets mHasReportFeedback and leaves mIsFromShare false.
        if (getIntent() != null && savedInstanceState == null) {
            ContextWrapperHelper.applyConfig(this, ContextWrapperHelper.getConfig(this));
            boolean booleanExtra = getIntent().getBooleanExtra(
                    "EXTRA_KEY_FROM_SHARE_ACTIVITY", false);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("from share=");
            sb2.append(booleanExtra);
            Logger2.debug("MainActivity", sb2.toString());
            if (booleanExtra) {
                int result = ActivityNav.checkFeedback(this, this.mHasReportFeedback);
                this.mIsFromShare = result == 2;
                this.mHasReportFeedback = result < 0 || this.mHasReportFeedback;
            }
        }
        this.mHandler = new GpuTestHandler(this);
        // Run a one-off GPU test when no GPU model is stored and the device is not whitelisted
        if (Preferences.getGpuModel(this).isEmpty() && Preferences.getGpuModel(this).equals("")) {
            if (FilterFactory.isGpuTestEnabled(this)) {
                if (!DeviceUtils.shouldSkipGpuTest(this)) {
                    boolean inWhiteList = false;
                    // The whitelist comes from the cloudsetting preferences; a missing or empty
                    // value falls back to FilterFactory.DEFAULT_WHITE_LIST. If parsing throws,
                    // inWhiteList stays false, so the test still runs.
                    String string = getSharedPreferences("cloudsetting", 0).getString("imageFilterWhiteList", null);
                    if (string == null || string.equals("")) {
                        inWhiteList = DensityUtils.isInWhiteList(FilterFactory.DEFAULT_WHITE_LIST);
                    } else {
                        try {
                            inWhiteList = DensityUtils.isInWhiteList(
                                    (HashSet) c.e(string));
                            if (inWhiteList) {
                                Logger2.debug("FilterUtils", "In WhiteList");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!inWhiteList) {
                        Logger2.debug("MainActivity", "Start GPU Test");
                        GpuTestView gpuTestView = new GpuTestView(this);
                        ViewGroup viewGroup = findViewById(R.id.or);
                        // A 1x1 visible view is attached to the layout without taking visible
                        // space; its result arrives later as message 8 on mHandler.
                        gpuTestView.setLayoutParams(
                                new LinearLayout.LayoutParams(1, 1));
                        gpuTestView.setVisibility(View.VISIBLE);
                        if (viewGroup != null) {
                            try {
                                viewGroup.addView(gpuTestView);
                                Logger2.debug("MainActivity", "Start GPU Test2");
                                gpuTestView.start(this.mHandler, 8);
                            } catch (Exception e2) {
                                Logger2.debug("MainActivity", "doGpuTest addView failed");
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // OutOfMemoryError is caught too, so a background image that cannot be loaded does not
        // abort onCreate.
        ViewGroup viewGroup2 = findViewById(R.id.or);
        if (viewGroup2 != null) {
            try {
                viewGroup2.setBackgroundResource(R.drawable.oi);
            } catch (Exception | OutOfMemoryError e3) {
                e3.printStackTrace();
            }
        }
        updateProButton();
        if (!c.g(this)) {
            c.a((SharedPreferences.OnSharedPreferenceChangeListener) this);
        }
        com.obrobex.baseadlib.b.a(this, AppConfig.adConfig, true);
        // Written on every creation, so isFirstEnter stays false after the first visit to this
        // screen.
        Preferences.getPreferences(this).edit().putBoolean("isFirstEnter", false).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        c.b((SharedPreferences.OnSharedPreferenceChangeListener) this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that arrive while the activity is finishing are ignored.
        if (!isFinishing()) {
            if (this.mIsFirstPermissionRequest) {
                if (c.a(permissions,
                        "android.permission.CAMERA", true) != -1) {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("firstRequestCP", 1).apply();
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Request 2 is the storage permission request.
            if (requestCode == 2) {
                Logger2.info("MainActivity", "Received response for storage permissions request.");
                if (NetworkUtils.isGranted(grantResults)) {
                    CloudStoreManager.getInstance().reloadLocalPackages();
                    if (this.mIsFromShare) {
                        int result = ActivityNav.checkFeedback(this, this.mHasReportFeedback);
                        this.mHasReportFeedback = result < 0 || this.mHasReportFeedback;
                    }
                    // Pending action 2 captures a photo and keeps its Uri for the request 4
                    // result; any other value, including -1, is passed to the selector.
                    int action = this.mPendingAction;
                    if (action == 2) {
                        this.mCameraUri = ActivityNav.takePhoto((BaseActivity) this);
                    } else {
                        ActivityNav.startSelect(this, action);
                    }
                    ViewHelper.logSelectContent(this, "Permission", "Storage/true");

                } else {
                    ViewHelper.logSelectContent(this, "Permission", "Storage/false");

                    if (this.mIsFromShare) {
                        AppUtils.showToast(getString(R.string.rd), 0);
                    }
                    // On denial the store auto-show and mode extras are removed, so a later visit
                    // does not act on an old target.
                    if (getIntent() != null) {
                        getIntent().removeExtra("STORE_AUTOSHOW_NAME");
                        getIntent().removeExtra("STORE_AUTOSHOW_TYPE");
                        getIntent().removeExtra("STICKER_SUB_TYPE");
                        getIntent().removeExtra("EXTRA_KEY_MODE");
                    }
                    // The access fragment is offered only when all three checks pass. Its allow
                    // action calls c.c and its dismiss action removes the same extras. If no
                    // fragment is returned, c.c is called directly.
                    if (Preferences.hasDeniedStorage(this) && NetworkUtils.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") && this.mHasStoragePermission) {
                        AllowStorageAccessFragment storageAccessFragment = getStorageAccessFragment();
                        if (storageAccessFragment != null) {
                            storageAccessFragment.setListener(new AllowStorageAccessFragment.StorageAccessListener() {
                                @Override
                                public void onAllowStorage() {
                                    c.c(MainActivity.this);
                                }

                                @Override
                                public void onDismiss() {
                                    if (MainActivity.this.getIntent() != null) {
                                        MainActivity.this.getIntent().removeExtra(
                                                "STORE_AUTOSHOW_NAME");
                                        MainActivity.this.getIntent().removeExtra(
                                                "STORE_AUTOSHOW_TYPE");
                                        MainActivity.this.getIntent().removeExtra(
                                                "STICKER_SUB_TYPE");
                                        MainActivity.this.getIntent().removeExtra("EXTRA_KEY_MODE");
                                    }
                                }
                            });
                        } else {
                            c.c(this);
                        }
                    }
                    // Recording the denial sends the next checkStoragePermission call down the
                    // access fragment path instead of the system request.
                    Preferences.setDeniedStorage(this, true);
                }
                // Reset after both grant and denial, so a later result cannot replay an old
                // action.
                this.mPendingAction = -1;
            } else if (requestCode == 1086 && SystemUtils.verifyPermissions(grantResults)) {
                if (this.mPendingCameraAction == 2) {
                    launchCamera();
                }
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger2.debug("MainActivity", "onRestoreInstanceState");
        // Restores the two values that onSaveInstanceState writes.
        this.mHasReportFeedback = FilePathStore.getHasReportFeedback(savedInstanceState);
        this.mCameraUri = FilePathStore.getCameraUri(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Edit state is reset unless an edit mode is set and the intent carries FROM_EDIT. In
        // that case editing resumes instead.
        if (AppState.isHomeMode() || !getIntent().getBooleanExtra("FROM_EDIT", false)) {
            ItemUtils.releaseAll();
            ItemUtils.setSizeRatio(0.0f);
            ItemUtils.setTextValue((String) null);
            TransformState.reset();
        } else {
            ActivityNav.resumeEdit(this);
        }
        if (AppUtils.isNewFullAdEnabled()) {
            PermissionUtils.refresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger2.debug("MainActivity", "onSaveInstanceState");
        outState.putBoolean("HAS_REPORT_FEEDBACK", this.mHasReportFeedback);
        // A null Uri is saved as an empty string.
        String str = "";
        Uri uri = this.mCameraUri;
        if (uri != null) {
            str = uri.toString();
        }
        FilePathStore.putCameraUri(outState, str);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        StringBuilder sb = new StringBuilder();
        sb.append("onSharedPreferenceChanged key = ");
        sb.append(key);
        Logger2.debug("MainActivity", sb.toString());
        // Only the remove-ads and SubscribePro keys affect the Pro button; every other key is just
        // logged.
        if (TextUtils.equals(key, "vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads") || TextUtils.equals(key, "SubscribePro")) {
            updateProButton();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A stored flow state at or past HOME's ordinal is overwritten with 100; otherwise HOME is
        // logged. For example, the default -1 is below any ordinal, so it logs HOME.
        if (Preferences.getPreferences(this).getInt("UserFlowState", -1) >= EntryPoint.HOME.ordinal()) {
            Preferences.getPreferences(this).edit().putInt("UserFlowState", 100).apply();
        } else {
            ViewHelper.logUserFlow(this, EntryPoint.HOME);
        }
    }
}
