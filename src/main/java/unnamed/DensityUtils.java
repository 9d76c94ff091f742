/*
 * Static helpers that read the context's resources, configuration or system services on each call
 * and keep no state of their own. Every size helper goes through getDisplayMetrics, and dpToPx is
 * the one rounding point behind dp2px and dipToPx. The rest query the package manager, start store
 * intents, build resource Uris or format stack traces. A missing package or an absent store app is
 * swallowed instead of thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Set;

/**
 * Screen sizes and unit conversion, plus the small device, locale and package helpers called
 * through the same name.
 */
public class DensityUtils {

    /**
     * The metrics of this context's resources, so a context with its own configuration yields its
     * own density and size.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to whole pixels, rounded. For example, 10 dp at density 3 gives 30.
     */
    public static int dpToPx(Context context, float dp) {
        // applyDimension multiplies by the metrics' density and Math.round then picks the nearest
        // pixel, so 2.5 dp at density 1.5 gives 3.75 and then 4.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)));
    }

    /**
     * Another name for dpToPx, with the same rounding.
     */
    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * Scales by the user's font-size setting as well as the density, so the same number can give
     * more pixels here than in dpToPx when larger text is chosen.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplayMetrics(context)));
    }

    public static int dimenToPx(Context context, int dimenId) {
        // getDimensionPixelSize rounds the resource's size to whole pixels and keeps a non-zero
        // size at least 1 pixel.
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    public static int getScreenWidth(Context context) {
        // Follows the current orientation, so width and height swap when the device turns.
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLowRamDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager counts as not low-RAM.
        return am != null && am.isLowRamDevice();
    }

    /**
     * Dark system bars behind the content.
     */
    public static void applyWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        // Replaces whatever colours the theme gave both bars.
        window.setStatusBarColor(Color.BLACK);
        window.setNavigationBarColor(Color.BLACK);
    }

    public static int compare(long a, long b) {
        // Long.compare orders without subtracting, so values far apart, such as Long.MIN_VALUE and
        // 1, still come out in the right order.
        return Long.compare(a, b);
    }

    /**
     * The installed version code, or 0 if the package can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package details; any failure, not only a missing package,
            // becomes 0 below.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException counts as absent; any other exception still propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page in the market app, or in a browser when no market app takes it.
     */
    public static void openAppInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed when the context is not an Activity; the flag stays on the reused intent for the
        // web fallback.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Only the data changes, so the action and flags carry over; if no browser takes it
            // either, the failure is dropped and nothing opens.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The locale's language code, for example "en" or "zh".
     */
    public static String getLocaleLanguage(Context context) {
        // The first entry of the configuration's locale list, the user's primary choice.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? "" : locale.getLanguage();
    }

    /**
     * True when this device's model is in the given list.
     */
    public static boolean isInWhiteList(Set<String> models) {
        // Build.MODEL is matched exactly and case-sensitively; a null set behaves like an empty
        // one.
        return models != null && models.contains(Build.MODEL);
    }

    /**
     * The drawable as an android.resource Uri, which stickers load like any file.
     */
    public static Uri readBitmap(Context context, int drawableId) {
        // Only the Uri is built, from the package name and the numeric resource id; nothing is
        // decoded here.
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + drawableId);
    }

    public static String getExceptionString(Throwable t) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, cause chain included, into the in-memory writer.
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
