/*
 * Robolectric tests that start the real activities, drive them through clicks and direct handler
 * calls, and check each hand-over through the Intent the shadow records instead of launching it.
 * Each next activity is built from that same intent, so extras reach it as they would on a device.
 * EditorTestHost, used as the rule, resets static state and the event bus between tests and
 * provides scratch files. setUp returns the app mode and the splash ad timeout flag to their
 * starting values.
 */
package com.jalralin.collagemaker.activity;

import static com.jalralin.collagemaker.activity.EditorTestHost.idle;
import static com.jalralin.collagemaker.activity.EditorTestHost.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.torsavia.glitchvideo.CameraActivity;
import com.torsavia.glitchvideo.picker.PickerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * Jobs 1-4 through the real screens, manifest and Application: the splash hands over to the home
 * screen, each home button does its work (Pro's: SubscribeProFragmentTest), a picked photo opens in the editor, and the settings
 * open the privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** PackageManager.ACTION_REQUEST_PERMISSIONS, a system API. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * The rule isolates static state and also owns the temporary folder that newFile draws
     * pictures from.
     */
    @Rule
    public final EditorTestHost host = new EditorTestHost();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppState keeps these in static fields, so without this reset a value one test changed
        // would carry into the next.
        AppState.setMode(0);
        AppState.isSplashAdTimeout = false;
    }

    @Test
    public void splashOpensTheHomeScreenAfterTheFallbackDelay() {
        // The manifest's Application class is in use, not a plain Application, so its startup code
        // has run.
        assertTrue(app instanceof CollageMakerApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek leaves the queue as it is, so the later getNextStartedActivity still sees the
        // start.
        assertNull("nothing before the delay", shadowOf(splash).peekNextStartedActivity());

        // The start only appears after 500 ms of virtual time, so the hand-over is posted with a
        // delay rather than made during creation.
        idle(500);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // With fresh preferences, the hand-over asks for the guide.
        assertTrue(next.getBooleanExtra("SHOW_GUIDE", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithAnAdDueStillOpensTheHomeScreenWhenNoAdComes() {
        // With isFirstEnter false the splash takes another path; after 4000 ms of virtual time it
        // must still have handed over and finished.
        Preferences.getPreferences(app).edit().putBoolean("isFirstEnter", false).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        idle(4000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void recordAsksForCameraAndMicrophoneThenStartsTheCamera() {
        MainActivity main = openHome();

        // The click alone may only request permissions; nothing else is started until the result
        // arrives.
        click(main.findViewById(R.id.gs));

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The result below has to come back with this same request code, 1086.
        assertEquals(1086, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        assertOnlyThePermissionDialogStarted(main);

        // The permissions are granted in the shadow and also reported as granted in the result, so
        // a later permission check and the callback agree.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so this reports every
        // permission as granted.
        int[] granted = new int[request.requestedPermissions.length];
        // Called directly, because Robolectric doesn't deliver permission results by itself.
        main.onRequestPermissionsResult(1086, request.requestedPermissions, granted);

        assertEquals(CameraActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editWithStorageDeniedAsksThenExplains() {
        MainActivity main = openHome();

        // First the system asks; the user says no.
        click(main.findViewById(R.id.kw));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        // A single DENIED entry is passed, whatever was requested.
        main.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial must be recorded, because the second tap below is expected to explain instead
        // of ask.
        assertTrue(Preferences.hasDeniedStorage(main));
        assertOnlyThePermissionDialogStarted(main);

        // Next time the explanation comes instead, and its OK asks again.
        click(main.findViewById(R.id.kw));
        // The explanation is found by its class name, used as its fragment tag; its dialog must
        // already be showing.
        AllowStorageAccessFragment explanation = (AllowStorageAccessFragment) main.getSupportFragmentManager()
                .findFragmentByTag(AllowStorageAccessFragment.class.getName());
        assertNotNull(explanation);
        assertTrue(explanation.getDialog().isShowing());

        explanation.getDialog().findViewById(R.id.en).performClick();
        // idle(0) runs only what is already due, without moving the clock forward.
        idle(0);
        ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        // assertNotSame shows a second request object was made, not the first one read again.
        assertNotSame(request, again);
        assertEquals(2, again.requestCode);
        // Once the request is made again, the explanation is no longer in the fragment manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(AllowStorageAccessFragment.class.getName()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editWithStorageGrantedOpensThePickerWhosePhotoOpensInTheEditor() throws Exception {
        // Granted before the home screen exists, so the click goes straight to the picker with no
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = openHome();
        click(main.findViewById(R.id.kw));
        Intent toPicker = shadowOf(main).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), toPicker.getComponent().getClassName());
        // Both int extras are 1 and no file path is passed, so the picker starts with nothing
        // chosen.
        assertEquals(1, toPicker.getIntExtra("YilIilI", -1));
        assertEquals(1, toPicker.getIntExtra("EXTRA_KEY_MODE", -1));
        assertNull(toPicker.getStringExtra("EXTRA_KEY_FILE_PATH"));
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get();
        // Its tabs: all media, the photos, the videos.
        PagerAdapter tabs = ((ViewPager) picker.findViewById(R.id.zp)).getAdapter();
        // The titles are read from the adapter rather than from tab views, so no layout is needed.
        assertEquals("Photos", tabs.getPageTitle(1).toString());
        assertEquals("Videos", tabs.getPageTitle(2).toString());
        // A 64x48 red JPEG in the rule's folder; native graphics mode makes it a real encoded
        // file.
        File photo = picture(host.newFile("pick.jpg"), 64, 48, Color.RED);

        // A photo tapped in the picker leaves home mode for mode 1 and goes to the editor.
        assertTrue(picker.openImageEditor(picker, photo.getAbsolutePath(), 1));

        // The mode is read from AppState after the call, which shows the call sets it there as
        // well as in the extra.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("EXTRA_KEY_FILE_PATH"));
        assertEquals(1, next.getIntExtra("EXTRA_KEY_MODE", -1));
        // The picker finishes itself, so it is no longer on the back stack behind the editor.
        assertTrue(picker.isFinishing());
        assertEquals(1, AppState.getMode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoSelectionScreenOpensAndItsPickedPhotoOpensInTheEditor() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        ImageSelectorActivity selector = Robolectric.buildActivity(ImageSelectorActivity.class).setup().get();
        // idle(0) runs work posted during setup before the hint is read.
        idle(0);
        assertEquals(app.getString(R.string.qr, "18"), ((TextView) selector.findViewById(R.id.selector_hint)).getText().toString());
        File photo = picture(host.newFile("pick.jpg"), 64, 48, Color.RED);

        // What a tap on a picture in its gallery calls.
        selector.selectPhoto(photo.getAbsolutePath());

        // selectPhoto hands over synchronously; the intent is read with no idle in between.
        Intent next = shadowOf(selector).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), next.getStringExtra("EXTRA_KEY_FILE_PATH"));
    }

    @Test
    public void settingsButtonOpensTheSettingsWhosePolicyRowOpensThePolicyPage() {
        MainActivity main = openHome();

        click(main.findViewById(R.id.g9));

        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        // There is no idle here, so the start of the policy screen must happen inside the click.
        settings.findViewById(R.id.setting_policy).performClick();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        WebView page = policy.findViewById(R.id.a0a);
        // The shadow records the last URL passed to loadUrl without fetching anything, and that
        // URL must be exactly AppConfig.policyUrl.
        assertEquals(AppConfig.policyUrl, shadowOf(page).getLastLoadedUrl());
    }

    private MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle(0) runs whatever creation posted before a test begins clicking.
        idle(0);
        return main;
    }

    /** Robolectric starts the system's permission dialog for a request; nothing else may start. */
    private static void assertOnlyThePermissionDialogStarted(MainActivity main) {
        // getNextStartedActivity removes the dialog start, then peek must find the queue empty, so
        // any second start fails here.
        assertEquals(REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    private static void click(View view) {
        // idle(0) runs what the click posted without moving the virtual clock, so no start that
        // waits on a timer can fire.
        view.performClick();
        idle(0);
    }
}
