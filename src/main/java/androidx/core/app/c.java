/*
 * Static helpers that the app's screens call directly, with no state of their own beyond the
 * default preferences and the fragment managers passed in. The fragment helpers tag each fragment
 * and name each back-stack entry by its class name, which is how the lookup in
 * a(AppCompatActivity, Class) and the closing in d(AppCompatActivity, Class) find what the add
 * helpers committed. The lock helpers read and write booleans in the same preferences that
 * listeners registered through a(OnSharedPreferenceChangeListener) observe, so a write by
 * a(Context, String, boolean) reaches them. The rest are self-contained conversions for files,
 * bitmaps, drawables and geometry.
 */
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.fragment.commonfragment.AllowStorageAccessFragment;
import com.jalralin.collagemaker.fragment.commonfragment.UnLockStickerFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.AppUtils;
import unnamed.BaseMusicInfo;
import unnamed.CloudStoreManager;
import unnamed.DensityUtils;
import unnamed.FontItem;
import unnamed.ItemListHolder;
import unnamed.LightFxInfo;
import unnamed.StoragePaths;
import unnamed.TextPair;
import unnamed.ViewHelper;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

/**
 * The app's shared helpers (fragments, purchase and lock flags, files, bitmaps, geometry). Not
 * androidx code: the class only lives in this package.
 *
 * Purchase and lock flags are kept in the default preferences returned by d(Context):
 * "SubscribePro" (Pro), the remove-ads SKU, and one boolean per store item that is true while the
 * item is locked, with "<item>Time" holding when it was unlocked.
 */
public class c {

    /**
     * Preference key read by g(Context) for the remove-ads purchase; it is also that product's SKU
     * string, and since it is not one of the three Pro SKUs, a(String) gives it "inapp".
     */
    private static final String REMOVE_ADS = "vhs.vaporwave.glitcheffects.glitchphotoeditor.removeads";

    // ---- fragments -------------------------------------------------------------------------

    /**
     * The fragment of this class in the activity: by its tag (the class name), else the first
     * added fragment that is an instance of it.
     */
    public static Fragment a(AppCompatActivity activity, Class cls) {
        // Delegates to find, which takes the manager rather than the activity so that
        // d(AppCompatActivity, Class) can reuse it on a manager it already holds.
        return find(activity.getSupportFragmentManager(), cls);
    }

    private static Fragment find(FragmentManager manager, Class cls) {
        // Tag lookup comes first, because fragments added with setTag true or through replace
        // carry the class name as their tag.
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment != null) {
            return fragment;
        }
        // Fallback for fragments added without a tag: the first fragment in the manager's list
        // that isInstance accepts wins, so a subclass of cls matches too.
        for (Fragment f : manager.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        // Null when neither search matches; callers read this as "not present".
        return null;
    }

    public static boolean b(AppCompatActivity activity, Class cls) {
        // True even while the fragment is hidden or being removed; c(AppCompatActivity, Class) is
        // the stricter test.
        return a(activity, cls) != null;
    }

    /**
     * True while a fragment of this class is added, not being removed and not hidden.
     */
    public static boolean c(AppCompatActivity activity, Class cls) {
        Fragment fragment = a(activity, cls);
        // A hidden fragment or one on its way out counts as not shown, so a(AppCompatActivity,
        // BaseMusicInfo, String) may open a fresh unlock dialog in that case.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() && !fragment.isHidden();
    }

    /**
     * Closes the fragment of this class: pops the back stack down to and including its entry when
     * it was added to the back stack, else removes it.
     */
    public static void d(AppCompatActivity activity, Class cls) {
        FragmentManager manager = activity.getSupportFragmentManager();
        try {
            // Back-stack entries get the class name in add and replace, so a match means the
            // fragment was added with addToBackStack true.
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                if (cls.getName().equals(manager.getBackStackEntryAt(i).getName())) {
                    // An inclusive pop by name also pops every entry above the match, so fragments
                    // opened on top of this one close with it.
                    manager.popBackStack(cls.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    return;
                }
            }
            // The fragment is not on the back stack, so it is removed directly, found by tag or by
            // class as in a(AppCompatActivity, Class).
            Fragment fragment = find(manager, cls);
            if (fragment != null) {
                // commitAllowingStateLoss lets this run after the activity has saved its state;
                // the removal may then be missing when that state is restored.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Any failure from the manager is printed and swallowed, and the fragment then simply
            // stays.
            e.printStackTrace();
        }
    }

    public static void a(AppCompatActivity activity, Class cls, Bundle args, int containerId,
                         boolean addToBackStack, boolean withAnimation) {
        // Creates the fragment from its class name with the given arguments; this path always tags
        // it by class name.
        a(activity, Fragment.instantiate(activity, cls.getName(), args), cls, containerId,
                addToBackStack, withAnimation);
    }

    /**
     * Adds into the editor's bottom container R.id.e6. With setTag false the fragment carries no
     * tag and is found by its class.
     */
    public static void a(AppCompatActivity activity, Class cls, Bundle args, boolean setTag,
                         boolean addToBackStack, boolean withAnimation) {
        // Unlike the containerId overloads, the container here is fixed and the caller decides
        // whether the fragment gets a tag.
        add(activity.getSupportFragmentManager(), Fragment.instantiate(activity, cls.getName(), args),
                cls, R.id.e6, setTag, addToBackStack, withAnimation);
    }

    public static void a(AppCompatActivity activity, Fragment fragment, Class cls, int containerId,
                         boolean addToBackStack, boolean withAnimation) {
        // Always tagged, so a(AppCompatActivity, Class) finds it through the tag lookup.
        add(activity.getSupportFragmentManager(), fragment, cls, containerId, true, addToBackStack,
                withAnimation);
    }

    private static void add(FragmentManager manager, Fragment fragment, Class cls, int containerId,
                            boolean setTag, boolean addToBackStack, boolean withAnimation) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            if (withAnimation) {
                // The same animation serves enter and pop-enter, and exit and pop-exit, so the
                // fragment slides the same way when the back stack is popped.
                transaction.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out, R.anim.bottom_in,
                        R.anim.bottom_out);
            }
            // An untagged fragment can still be found by the class scan in find.
            transaction.add(containerId, fragment, setTag ? cls.getName() : null);
            if (addToBackStack) {
                // The entry is named by the class name even when the fragment has no tag, which is
                // how d(AppCompatActivity, Class) recognises it.
                transaction.addToBackStack(cls.getName());
            }
            // The commit is scheduled rather than run at once, so the fragment is not attached
            // when this method returns.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures are printed and swallowed; the fragment is then not shown and the caller
            // gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Puts the fragment into a container of a child manager in place of what it held.
     */
    public static void a(FragmentManager manager, Fragment fragment, Class cls, int containerId,
                         boolean addToBackStack) {
        // Unlike add, nothing is caught here, so an exception from the manager reaches the caller.
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragments the container holds before adding this one, tagged by
        // class name.
        transaction.replace(containerId, fragment, cls.getName());
        if (addToBackStack) {
            transaction.addToBackStack(cls.getName());
        }
        transaction.commitAllowingStateLoss();
    }

    public static void a(FragmentManager manager, Class cls) {
        // Only a fragment tagged by its class name is removed; an untagged fragment of that class
        // stays.
        Fragment fragment = manager.findFragmentByTag(cls.getName());
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static int a(AppCompatActivity activity) {
        // Counts only the activity's own manager, not child managers; 0 when nothing was added
        // with addToBackStack.
        return activity.getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Shows the dialog that explains why storage access is needed.
     */
    public static AllowStorageAccessFragment b(AppCompatActivity activity) {
        try {
            // Built with no arguments, then shown under its class-name tag, so
            // b(AppCompatActivity, Class) sees it once the transaction has run.
            AllowStorageAccessFragment fragment = (AllowStorageAccessFragment) Fragment.instantiate(activity,
                    AllowStorageAccessFragment.class.getName());
            fragment.show(activity.getSupportFragmentManager(), AllowStorageAccessFragment.class.getName());
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
            // Null when the dialog could not be created or shown, for example once the activity
            // has saved its state.
            return null;
        }
    }

    /**
     * Opens the system screen of this app's details, where permissions are granted.
     */
    public static void c(Activity activity) {
        // The data must be a "package:" Uri naming this app so that the settings screen opens on
        // its entry.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // If no activity handles the intent, the error is printed and nothing opens.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the dialog that unlocks a store item by a rewarded ad, over everything but the Pro
     * page.
     */
    public static void a(AppCompatActivity activity, BaseMusicInfo item, String from) {
        // Returns early while the dialog is already visible, so repeated taps do not stack a
        // second dialog.
        if (activity == null || c(activity, UnLockStickerFragment.class)) {
            return;
        }
        UnLockStickerFragment fragment = new UnLockStickerFragment();
        // The item and the caller's label are handed over before the fragment is added.
        fragment.showUnlockDialog(item, from);
        // Added to R.id.kq, tagged and on the back stack, without animation, so the back button or
        // d(AppCompatActivity, Class) closes it.
        a(activity, fragment, UnLockStickerFragment.class, R.id.kq, true, false);
    }

    // ---- preferences, purchases, locks -------------------------------------------------------

    public static SharedPreferences d(Context context) {
        // Every flag below lives here, while b(Context, String) and f(Context) read through
        // Preferences.getPreferences instead.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void a(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Registered on the application context's preferences, so it hears writes from any screen;
        // the platform holds such listeners weakly, so the caller must keep its own reference.
        d(CollageMakerApplication.getAppContext()).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void b(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Must be given the same listener object that was registered.
        d(CollageMakerApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Pro: a subscription reported by the billing query.
     */
    public static boolean h(Context context) {
        // False until something writes the key, so a fresh install counts as not Pro.
        return d(context).getBoolean("SubscribePro", false);
    }

    /**
     * The remove-ads product was bought.
     */
    public static boolean g(Context context) {
        // Likewise false until the purchase is written.
        return d(context).getBoolean(REMOVE_ADS, false);
    }

    /**
     * Ads may be shown: neither Pro nor remove-ads.
     */
    public static boolean a(Context context) {
        // Either purchase on its own turns ads off.
        return !h(context) && !g(context);
    }

    /**
     * The store item is still locked. Items are locked until a purchase, an ad or a free download
     * writes false for them.
     */
    public static boolean e(Context context, String key) {
        // The default is true, so a key that was never written reads as locked.
        return d(context).getBoolean(key, true);
    }

    public static void a(Context context, String key, boolean locked) {
        // apply updates the in-memory value at once and writes to disk later, so e(Context,
        // String) sees the change immediately and listeners are told; the "<item>Time" entry is
        // not touched here.
        d(context).edit().putBoolean(key, locked).apply();
    }

    /**
     * When the item was last unlocked, 0 if never.
     */
    public static long c(Context context, String key) {
        // Reads the key plus the suffix "Time": "neon" reads "neonTime"; the unit is whatever its
        // writer stored.
        return d(context).getLong(key + "Time", 0L);
    }

    /**
     * A number stored under the key in the app preferences, 0 if none.
     */
    public static long b(Context context, String key) {
        // Unlike the lock keys, this is read from Preferences.getPreferences, not from d(Context).
        return Preferences.getPreferences(context).getLong(key, 0L);
    }

    /**
     * The lock key of a SKU: its last dot-separated part, lower case. "com.x.Neon" gives "neon".
     */
    public static String i(String sku) {
        // A null SKU passes through as null.
        if (sku == null) {
            return null;
        }
        String id = sku.toLowerCase(Locale.ENGLISH);
        // lastIndexOf gives -1 when there is no dot, so the whole lower-cased SKU comes back; a
        // trailing dot gives an empty string.
        return id.substring(id.lastIndexOf('.') + 1);
    }

    /**
     * The billing type of a SKU: the three Pro SKUs are subscriptions, the rest in-app products.
     */
    public static String a(String sku) {
        // Only exact, case-sensitive matches count; any other string, null included, gives
        // "inapp".
        if ("vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.permanent".equals(sku)
                || "vhs.vaporwave.glitcheffects.glitchphotoeditor.vip.monthly".equals(sku)
                || "vhs.vaporwave.glitcheffects.glitchphotoeditor.glitchcampro".equals(sku)) {
            return "subs";
        }
        return "inapp";
    }

    /**
     * The price the store reported for the SKU, or the given one while none is known.
     */
    public static String a(Context context, String sku, String defaultPrice) {
        String price = CloudStoreManager.getInstance().getPrice(sku);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to defaultPrice.
        return TextUtils.isEmpty(price) ? defaultPrice : price;
    }

    public static boolean i(Context context) {
        // A missing service and no active network both end in false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected is used rather than isConnectedOrConnecting, so a network that is still
        // coming up counts as offline.
        return info != null && info.isConnected();
    }

    // ---- store items -----------------------------------------------------------------------

    /**
     * Title and button text of the store item in the device language, else in English.
     */
    public static TextPair a(BaseMusicInfo item) {
        // Any missing level gives null rather than an exception.
        if (item == null || item.themeConfig == null || item.themeConfig.textMap == null) {
            return null;
        }
        Map<String, TextPair> texts = item.themeConfig.textMap;
        // Looks up the entry under the device language code that DensityUtils.getLocaleLanguage
        // returns.
        TextPair pair = texts.get(DensityUtils.getLocaleLanguage(CollageMakerApplication.getAppContext()));
        // An entry with an empty title also falls back to English; the English entry may itself be
        // null, and is returned as it is.
        if (pair == null || TextUtils.isEmpty(pair.first)) {
            pair = texts.get("en");
        }
        return pair;
    }

    /**
     * The font file of a downloaded font item.
     */
    public static String a(FontItem item) {
        // Joins the font folder for the item's name with its file name; a null item throws.
        return StoragePaths.getFontPath(item.name) + File.separator + item.getFileName();
    }

    /**
     * The file of a downloaded sticker, "<sticker folder>/<key>.png" unless the key names a file.
     */
    public static String k(String key) {
        // The key is first tried as a file name inside the sticker folder, and ".png" is appended
        // only when no such file exists: "a" becomes "<dir>/a.png", while an existing "a.png" is
        // kept.
        File file = new File(AppUtils.getStickerDir(), key);
        return file.isFile() ? file.getPath() : file.getPath() + ".png";
    }

    /**
     * The store item a file belongs to: the name of the folder holding it.
     */
    public static String j(String path) {
        if (path == null) {
            return null;
        }
        // Only the nearest folder name counts: "/x/neon/1.png" gives "neon"; a bare file name has
        // no parent and gives null.
        File parent = new File(path).getParentFile();
        return parent == null ? null : parent.getName();
    }

    /**
     * The light effects of the store, one category per pack with one entry per file.
     */
    public static List<ItemListHolder> c(Context context) {
        List<ItemListHolder> categories = new ArrayList<>();
        // Iterates over a copy, so the manager's list may change meanwhile without breaking the
        // loop.
        for (BaseMusicInfo pack : new ArrayList<>(CloudStoreManager.getInstance().getLightFxList())) {
            String folder = StoragePaths.getLightFxPath(pack.name);
            List<LightFxInfo> items = new ArrayList<>();
            // Entries are numbered from 1 to count; a count of 0 still adds an empty category.
            for (int i = 1; i <= pack.count; i++) {
                LightFxInfo info = new LightFxInfo();
                info.groupName = pack.name;
                info.name = String.valueOf(i);
                info.itemIndex = i;
                // Effect files are "<pack folder>/<pack name><n>" and icons "<pack
                // folder>/icon<n>", without extensions: pack "glow", entry 3 gives ".../glow3" and
                // ".../icon3".
                info.path = folder + File.separator + pack.name + i;
                info.iconPath = folder + File.separator + "icon" + i;
                info.storeInfo = pack;
                // Every entry copies the pack's lock state at the time of this call and unlocks by
                // the pack name, so one unlock covers the whole pack.
                info.isPaid = pack.isLocked();
                info.unlockKey = pack.name;
                items.add(info);
            }
            ItemListHolder category = new ItemListHolder();
            // Set from the entries actually built, which equals pack.count when that is positive.
            category.count = items.size();
            category.setItems(items);
            categories.add(category);
        }
        return categories;
    }

    // ---- files -----------------------------------------------------------------------------

    /**
     * The file's text, null when it cannot be read.
     */
    public static String a(File file, String charset) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // An unknown charset name throws UnsupportedEncodingException, which is an
            // IOException, so it also gives null.
            return out.toString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Extracts the zip into the folder. False when any entry fails.
     */
    public static boolean a(File zip, File dir) {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The trailing separator stops a sibling such as "/out2" from passing the check as if
            // it were inside "/out".
            String root = dir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved against dir, and a name with ".." parts can resolve
                // outside it; the check below compares canonical paths.
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    // An entry that resolves outside the folder ends extraction with false, and
                    // files already written stay.
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because a zip need not list its folder entries
                // before the files inside them.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // copy stops at the end of the current entry, where ZipInputStream returns -1;
                    // the next getNextEntry then moves on.
                    copy(in, out);
                }
            }
            // An empty zip also gives true.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write error, a corrupt zip included, gives false and leaves earlier
            // files in place.
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // An 8 KiB buffer; read may return fewer bytes than that, so only n bytes are written each
        // round.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Copies a camera picture into the save folder as "GlitchCam_<time>.jpg".
     */
    public static File a(Context context, Uri uri) throws IOException {
        // Locale.US keeps the digits of the timestamp ASCII whatever the device language; the name
        // is precise to the second.
        String name = "GlitchCam_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(Preferences.getSavePath(context), name);
        // Both streams are in the resource list, so both are closed; the output file is created
        // before the input is checked.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                // A resolver that returns no stream is reported to the caller as an IOException.
                throw new IOException("cannot open " + uri);
            }
            copy(in, out);
        }
        return file;
    }

    /**
     * A JSON array of strings as a set.
     */
    public static HashSet<String> e(String json) throws JSONException {
        // Throws JSONException for malformed text or an unreadable element; duplicates collapse
        // and the array order is lost.
        JSONArray array = new JSONArray(json);
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    /**
     * Bytes free for this app on the volume holding the path.
     */
    public static long f(String path) {
        // getUsableSpace gives 0 when the path names no existing volume, so a missing folder reads
        // as full.
        return new File(path).getUsableSpace();
    }

    /**
     * At least this many megabytes are free at the path.
     */
    public static boolean a(String path, long megabytes) {
        // Megabytes are binary, so 100 means 104857600 bytes; the long multiplication keeps large
        // values from overflowing.
        return f(path) >= megabytes * 1024L * 1024L;
    }

    public static long a(StatFs statFs) {
        // Number of blocks free to apps; multiplied by b(StatFs) it gives bytes.
        return statFs.getAvailableBlocksLong();
    }

    public static long b(StatFs statFs) {
        return statFs.getBlockSizeLong();
    }

    // ---- bitmaps ---------------------------------------------------------------------------

    /**
     * The power-of-two sample size that brings width x height within maxWidth x maxHeight. For
     * example 4000x3000 within 1024x1024 gives 4 (1000x750).
     */
    public static int a(int maxWidth, int maxHeight, int width, int height) {
        int inSampleSize = 1;
        // Doubles while either side is still over its limit: 4000x3000 into 1024x1024 steps
        // through 1, then 2 (2000x1500), and stops at 4 (1000x750).
        while (width / inSampleSize > maxWidth || height / inSampleSize > maxHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static boolean a(Bitmap bitmap) {
        // Only a bitmap that is present and not recycled can be drawn.
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void b(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * A new bitmap of width x height filled by the source scaled to cover it, centred. A size of 0
     * or less keeps the source's. The source is left as it is.
     */
    public static Bitmap a(Bitmap source, int width, int height) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = width > 0 ? width : source.getWidth();
        int h = height > 0 ? height : source.getHeight();
        // The larger of the two ratios makes the image cover the target and crop the overflow:
        // 400x200 into 100x100 takes max(0.25, 0.5) = 0.5, giving 200x100 shifted left by (100 -
        // 200) / 2 = -50.
        float scale = Math.max((float) w / source.getWidth(), (float) h / source.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((w - source.getWidth() * scale) / 2f, (h - source.getHeight() * scale) / 2f);
        // Always a new ARGB_8888 bitmap, even when the sizes already match.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG smooths the scaled pixels.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The frame of the video at this time in milliseconds, null when none can be read.
     */
    public static Bitmap a(String path, int timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Milliseconds become the microseconds the retriever expects; OPTION_CLOSEST_SYNC
            // returns the nearest key frame, which need not lie at the exact time.
            return retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Released on every path; an error while releasing is ignored so it cannot replace
                // the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The largest texture side the GPU takes, as the GPU test stored it; -1 before that.
     */
    public static int f(Context context) {
        // Read from Preferences.getPreferences, not from d(Context).
        return Preferences.getPreferences(context).getInt("MaxTextureSize", -1);
    }

    public static Drawable a(int color, float[] cornerRadii) {
        // A solid fill of one colour; cornerRadii takes eight values, an x and a y radius for each
        // corner, starting at top-left and going clockwise.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    /**
     * A rounded shape shading from the first colour to the second, left to right.
     */
    public static Drawable a(int startColor, int endColor, float[] cornerRadii) {
        // LEFT_RIGHT puts startColor at the left edge and endColor at the right.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{startColor, endColor});
        drawable.setCornerRadii(cornerRadii);
        return drawable;
    }

    /**
     * The drawable resource as a Uri.
     */
    public static Uri a(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    // ---- geometry and misc -----------------------------------------------------------------

    public static float a(float x1, float y1, float x2, float y2) {
        // Euclidean distance; Math.hypot avoids overflow in the intermediate squares.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * The direction from the centre to the point in degrees, clockwise from the x axis on screen,
     * in [0, 360).
     */
    public static float b(PointF point, PointF center) {
        // atan2 takes y first, and screen y grows downwards, so 90 means straight down.
        float degrees = (float) Math.toDegrees(Math.atan2(point.y - center.y, point.x - center.x));
        // atan2 gives (-180, 180], so negative angles are shifted by 360: -90 (straight up)
        // becomes 270.
        return degrees < 0 ? degrees + 360f : degrees;
    }

    /**
     * Position of the value in the array, -1 if absent: by equals when useEquals, else by
     * identity.
     */
    public static int a(Object[] array, Object value, boolean useEquals) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // Identity is tested first, so null finds a null element in either mode; equals is
                // tried only for a non-null value.
                if (array[i] == value || useEquals && value != null && value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int e(Context context) {
        // The current width in pixels, so it changes with rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void a(Context context, long milliseconds) {
        // The platform requires the VIBRATE permission for this; a missing service is skipped.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Reports running out of memory at the named place.
     */
    public static void l(String where) {
        // Passes "OOM" and the place name to ViewHelper.logSelectContent with the application
        // context.
        ViewHelper.logSelectContent(CollageMakerApplication.getAppContext(), "OOM", where);
    }

    /**
     * Tells the user the picture could not be saved, with the error code.
     */
    public static void a(Activity activity, String message, int code) {
        // Passes no listener, so OK only closes the dialog.
        a(activity, message, code, null);
    }

    public static void a(Activity activity, String message, int code, android.content.DialogInterface.OnClickListener onOk) {
        // A missing or finishing activity cannot host the dialog, so nothing is shown and the
        // caller is not told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Message and code are joined as "<message> ErrorCode <code>", so "Save failed" with code
        // 3 reads "Save failed ErrorCode 3".
        new AlertDialog.Builder(activity)
                .setMessage(message + " ErrorCode " + code)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
