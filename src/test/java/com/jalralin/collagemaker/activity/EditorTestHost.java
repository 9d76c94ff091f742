package com.jalralin.collagemaker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import androidx.core.app.c;

import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemHolder;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;
import com.jalralin.collagemaker.photoproc.graphicsitems.PhotoGridManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

import butterknife.internal.DebouncingOnClickListener;
import unnamed.ClickThrottle;

/**
 * Puts the process-wide state the photo editor leans on back to a fresh start, and gives the host
 * the OpenGL ES 2 a phone reports, for tests that open the editor.
 */
public final class EditorTestHost {

    private EditorTestHost() {
    }

    public static void reset(Context context) throws Exception {
        c.d(context).edit().clear().commit();
        ItemUtils.releaseAll();
        ItemUtils.setSizeRatio(0);
        ItemUtils.setTextValue(null);
        ItemHolder.getInstance().setLimitDisabled(false);
        AppState.activityClass = null;
        AppState.hasProFilter = false;
        AppState.hasProGlitch = false;
        AppState.hasLockedItem = false;
        clearStatic(PhotoGridManager.class, "instance");
        dropEventBus();
        // Taps of earlier tests would still count against the tap throttles, and ButterKnife lets
        // one click through per main-looper turn: a turn dropped at a test's end would block the next.
        Field taps = ClickThrottle.class.getDeclaredField("lastAllowed");
        taps.setAccessible(true);
        ((Map<?, ?>) taps.get(null)).clear();
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    /**
     * Screens that a test never destroyed would go on hearing the shared event bus in later tests.
     */
    public static void dropEventBus() throws Exception {
        clearStatic(EventBus.class, "defaultInstance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
