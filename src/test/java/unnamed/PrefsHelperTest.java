package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsHelperTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void anUnsetSettingGivesTheCallersDefault() {
        assertEquals(4000, PrefsHelper.getInt(context, "splash_max_lasts", 4000));
        assertEquals(60000L, PrefsHelper.getLong(context, "cardRefreshInterval", 60000));
        assertFalse(PrefsHelper.getBoolean(context, "disable_splashAD", false));
        assertEquals("http://store.example/", PrefsHelper.getString(context, "store_base_url", "http://store.example/"));
    }

    @Test
    public void aStoredSettingOverridesTheDefaultWhetherTypedOrText() {
        PrefsHelper.getPrefs(context).edit()
                .putString("store_base_url", "http://127.0.0.1:8080/")
                .putString("splash_max_lasts", "2500")
                .putLong("cardRefreshInterval", 30000L)
                .putString("disable_splashAD", "TRUE")
                .commit();
        assertEquals("http://127.0.0.1:8080/", PrefsHelper.getString(context, "store_base_url", "http://store.example/"));
        assertEquals(2500, PrefsHelper.getInt(context, "splash_max_lasts", 4000));
        assertEquals(30000L, PrefsHelper.getLong(context, "cardRefreshInterval", 60000));
        assertTrue(PrefsHelper.getBoolean(context, "disable_splashAD", false));
    }

    @Test
    public void textThatDoesNotParseKeepsTheDefault() {
        PrefsHelper.getPrefs(context).edit()
                .putString("unlockVideoTimeout", "soon")
                .putString("disable_splashAD", "yes")
                .commit();
        assertEquals(10000, PrefsHelper.getInt(context, "unlockVideoTimeout", 10000));
        assertFalse(PrefsHelper.getBoolean(context, "disable_splashAD", false));
    }

    @Test
    public void putBooleanIsReadBack() {
        PrefsHelper.putBoolean(context, "enableDismissGift", true);
        assertTrue(PrefsHelper.getBoolean(context, "enableDismissGift", false));
    }
}
