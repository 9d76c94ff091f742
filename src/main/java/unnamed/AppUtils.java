/*
 * Static helpers for an Android photo app. They build folder paths under one fixed folder on
 * external storage, read version-gated preference flags and show toasts. They also share a file to
 * a chosen app, falling back to an install-or-share dialog, and build a feedback email with device
 * details and log files attached. Most methods reach resources through
 * CollageMakerApplication.getInstance(), so they need the application to exist already. The folder
 * getters all derive from getRootDir, and clearCloudCache, getCloudImagePath and sendFeedbackEmail
 * build on those getters. showToast keeps one Toast in sToast and reuses it, so a new message
 * replaces the previous one instead of queuing behind it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.c;

import com.jalralin.collagemaker.CollageMakerApplication;
import com.jalralin.collagemaker.appdata.AppConfig;
import com.jalralin.collagemaker.appdata.AppState;
import com.jalralin.collagemaker.appdata.FileProvider;
import com.jalralin.collagemaker.appdata.Preferences;
import com.jalralin.collagemaker.widget.ToastCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class AppUtils {

    /**
     * Converts a dimension resource to whole pixels for the current display density, using the
     * application's resources rather than an activity's.
     */
    public static int getDimenPixelSize(int id) {
        return CollageMakerApplication.getInstance().getResources().getDimensionPixelSize(id);
    }

    public static boolean isNewFullAdEnabled() {
        CollageMakerApplication.getInstance();
        // The flag is stored as text with "false" as the default. Boolean.parseBoolean is true
        // only for "true" in any letter case, so a missing key or any other stored text yields
        // false.
        String value = PrefsHelper.getString("enable_new_fullad", String.valueOf(false));
        Logger2.d("AppUtils", "enableNewFullAd = " + value);
        return Boolean.parseBoolean(value);
    }

    public static String getCloudDir() {
        // Leading-dot folder names keep these folders hidden from ordinary file listings. Each
        // getter runs the folder step on every call before returning the path.
        String dir = getRootDir() + "/.clound";
        FileUtils.mkdirsIfMissing(dir);
        return dir;
    }

    public static String getRootDir() {
        // The four folder getters above and below append to this path, so renaming it moves the
        // cloud, disk cache, log and sticker folders together. It has no trailing slash, which is
        // why callers append "/name".
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/GlitchCam";
    }

    public static String getDiskCacheDir() {
        String dir = getRootDir() + "/.diskCache";
        FileUtils.mkdirsIfMissing(dir);
        return dir;
    }

    public static String getLogDir() {
        String dir = getRootDir() + "/.log";
        FileUtils.mkdirsIfMissing(dir);
        return dir;
    }

    public static String getStickerDir() {
        String dir = getRootDir() + "/.sticker";
        FileUtils.mkdirsIfMissing(dir);
        return dir;
    }

    public static void clearCloudCache() {
        // Exceptions are printed, not thrown, so a failed cleanup never reaches the caller.
        try {
            File dir = new File(getCloudDir());
            File[] files = dir.listFiles();
            // listFiles returns null when the path is not a readable directory, in which case
            // nothing is deleted.
            if (files != null) {
                for (final File file : files) {
                    // Only plain files directly inside the folder are removed; subfolders are left
                    // alone and a failed delete is ignored.
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNewUser(Context context) {
        // True only when the stored version equals the current version code. For example, stored
        // 57 with current 57 gives true, and after an update to 58 it gives false. The -1 default
        // means a missing key does not match a normal version code.
        return Preferences.getPreferences(context).getInt("NewUserVersion", -1)
                == DensityUtils.getVersionCode(context);
    }

    /**
     * "New" marks mean nothing to a user who installed this very version, since everything is new
     * to them.
     */
    public static boolean shouldHideNewMark(Context context) {
        return isNewUser(context);
    }

    /**
     * Created lazily by showToast with the application context, so the reused toast holds no
     * activity.
     */
    private static Toast sToast;

    /**
     * Tries to send the file straight to the given package. If the package is absent, the path is
     * empty, or no activity takes the intent, it shows a dialog instead that offers to install
     * that package from a store or to share through any app.
     */
    public static void shareFileToApp(final Activity activity, String packageString, String filePath,
                                      String mimeType) {
        // Set only once the targeted intent is fully prepared, and reset if launching it fails;
        // the dialog branch below runs whenever this is false.
        boolean isReady = false;
        // TextUtils.equals accepts null, so a null package name simply counts as not matching.
        boolean isInstagram = TextUtils.equals(packageString, "com.instagram.android");
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (DensityUtils.isPackageInstalled(activity, packageString)
                && !TextUtils.isEmpty(filePath)) {
            shareIntent.setPackage(packageString);
            File resultFile = new File(filePath);
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri uri = FileProvider.a(resultFile);
                    Logger2.d("File Selector", "The selected file shared: " + uri);
                    // The read grant lets the receiving app open the Uri without holding storage
                    // permission itself.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setDataAndType(uri, mimeType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException e) {
                    Logger2.e("File Selector", "The selected file can't be shared: " + resultFile.toString(), e);
                }
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultFile));
                shareIntent.setType(mimeType);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            // Before this one package is launched, five folders under its data directory on
            // external storage are created, each only if it does not exist yet.
            if (isInstagram) {
                String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                        "Android/data/com.instagram.android";
                File file = new File(StringUtils.concat(str, "/files/videos"));
                if (!file.exists())
                    file.mkdirs();
                file = new File(StringUtils.concat(str, "/files/covers"));
                if (!file.exists())
                    file.mkdirs();
                file = new File(StringUtils.concat(str, "/files/music"));
                if (!file.exists())
                    file.mkdirs();
                file = new File(StringUtils.concat(str, "/files/rendered_videos"));
                if (!file.exists())
                    file.mkdirs();
                file = new File(StringUtils.concat(str, "/caches"));
                if (!file.exists())
                    file.mkdirs();
            }
            isReady = true;
        }

        if (isReady) {
            try {
                // request code 5 for Instagram, 4 for other apps
                activity.startActivityForResult(isInstagram
                                ? Intent.createChooser(shareIntent, activity.getString(R.string.rc))
                                : shareIntent,
                        isInstagram ? 5 : 4);
                // These shared fields are set only after startActivityForResult returned without
                // throwing.
                AppState.isReady = true;
                AppState.currentActivity = activity;
            } catch (ActivityNotFoundException exception) {
                // No activity handled the intent, so control falls through to the dialog below.
                isReady = false;
            }
        }

        if (!isReady) {
            // With no path there is nothing to share even in the fallback, so no dialog appears.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            File resultFile = new File(filePath);

            // This second intent names no package, so the dialog's share button can hand the file
            // to any app that accepts it.
            final Intent intentShare = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT > 23) {
                try {
                    Uri uri = FileProvider.a(resultFile);
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShare.setDataAndType(uri, mimeType);
                    intentShare.putExtra(Intent.EXTRA_STREAM, uri);
                } catch (IllegalArgumentException e) {
                    Logger2.d("File Selector", "The selected file can't be shared: " + resultFile.toString());
                }
            } else {
                intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultFile));
                intentShare.setType(mimeType);
                intentShare.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }

            final Dialog mShareDialog = new Dialog(activity);
            mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mShareDialog.setContentView(R.layout.ee);
            // A transparent window background lets the shapes of the dialog's own layout show
            // instead of the default frame.
            mShareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            String tail;
            // Maps known package names to the display name used in the dialog texts; any other
            // package gets an empty name.
            switch (packageString) {
                case "com.facebook.katana":
                    tail = "Facebook";
                    break;
                case "com.facebook.orca":
                    tail = "Messenger";
                    break;
                case "com.whatsapp":
                    tail = "WhatsApp";
                    break;
                case "com.google.android.youtube":
                    tail = "YouTube";
                    break;
                case "com.ss.android.ugc.trill":
                    tail = "Tiktok";
                    break;
                case "com.instagram.android":
                    tail = "Instagram";
                    break;
                case "video.like":
                    tail = "Likee";
                    break;
                case "com.twitter.android":
                    tail = "Twitter";
                    break;
                default:
                    tail = "";
                    break;
            }

            final String appName = tail;
            // Each of the three dialog texts is formatted with the app name; the download label
            // uses it in upper case.
            String promptTip = String.format(activity.getString(R.string.ap), appName);
            String bodyTip = String.format(activity.getString(R.string.am), appName);
            String downloadTip = String.format(activity.getString(R.string.an),
                    appName.toUpperCase());

            TextView textViewTitle = mShareDialog.findViewById(R.id.pi);
            TextView textViewBody = mShareDialog.findViewById(R.id.ph);
            TextView textViewDownload = mShareDialog.findViewById(R.id.f4);
            TextView textViewCancel = mShareDialog.findViewById(R.id.ew);
            ViewHelper.setUpperCaseText(textViewCancel, activity);

            textViewTitle.setText(promptTip);
            textViewBody.setText(bodyTip);
            textViewDownload.setText(downloadTip);

            mShareDialog.show();

            mShareDialog.findViewById(R.id.f4)
                    .setOnClickListener(v -> {
                        mShareDialog.dismiss();
                        String appPkg = packageString;
                        final String marketUri = "market://details?id=" + appPkg;
                        final String googleUri =
                                StringUtils.concat("https://play.google.com/store/apps/details?id=", appPkg);
                        // When the Play Store package is not installed, the web URL is opened
                        // directly in whatever app handles it.
                        if (DensityUtils.isPackageInstalled(activity, "com.android.vending")) {
                            try {
                                Uri uri = Uri.parse(marketUri);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // NEW_TASK is set on each store intent so the store opens in its
                                // own task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Targets the store's activity by explicit class; if that class
                                // cannot be started, the exception leads to the second try with
                                // the web URL inside the store package.
                                intent.setClassName("com.android.vending",
                                        "com.google.android.finsky.activities.MainActivity");
                                intent.setData(uri);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger2.d("Utils", "download app1");
                                try {
                                    Uri uri = Uri.parse(googleUri);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setPackage("com.android.vending");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(uri);
                                    activity.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Logger2.d("Utils", "download app2");
                                    try {
                                        Uri uri = Uri.parse(googleUri);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // Last try: the web URL with no package, so any browser
                                        // can open it.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(uri);
                                        activity.startActivity(intent);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        Logger2.d("Utils", "download app3");
                                    }
                                }
                            }
                        } else {
                            try {
                                Uri uri = Uri.parse(googleUri);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(uri);
                                activity.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Logger2.d("Utils", "download app4");
                            }
                        }
                    });

            mShareDialog.findViewById(R.id.g_)
                    .setOnClickListener(v -> {
                        try {
                            activity.startActivity(intentShare);
                        } catch (ActivityNotFoundException ignored) {
                            ignored.printStackTrace();
                        }
                        mShareDialog.dismiss();
                    });

            mShareDialog.findViewById(R.id.ew)
                    .setOnClickListener(new DismissListener(mShareDialog));
        }
    }

    public static String getStringById(int id) {
        return CollageMakerApplication.getInstance().getResources().getString(id);
    }

    public static boolean shouldShowAnimCircle(Context context) {
        // True while the stored version is lower than the current version code, so a missing key
        // (-1) counts as not yet shown. Storing the current version code turns it off until the
        // version code rises again.
        return Preferences.getPreferences(context).getInt("ShowAnimCircleVersion", -1)
                < DensityUtils.getVersionCode(context);
    }

    public static void showToastOnUiThread(final Activity activity, final String text) {
        // Posts to the UI thread so worker threads can call it; the text goes through the shared
        // long toast.
        activity.runOnUiThread(() -> {
            try {
                AppUtils.showToast(text, Toast.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Short toast anchored to the top of the screen at the given offset
    static void showTopToast(Activity activity, String text, int xOffset, int yOffset) {
        try {
            // Uses the application context so the toast does not keep the activity alive.
            Toast toast = ToastCompat.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
            // Offsets are in pixels from the top-center gravity point.
            toast.setGravity(Gravity.TOP, xOffset, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Short centered toast with a small grey text view as its content
    static void showCustomToast(Activity activity, String text) {
        try {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextSize(10.0F);
            view.setTextColor(Color.parseColor("#BCBCBC"));
            view.setGravity(Gravity.CENTER);
            int padding = DensityUtils.dp2px(CollageMakerApplication.getInstance(), 10.0F);
            // Horizontal padding is twice the vertical. If 10dp is 30px on a 3x screen, the view
            // gets 60px left and right and 30px top and bottom.
            int horizontalPadding = padding * 2;
            view.setPadding(horizontalPadding, padding, horizontalPadding, padding);
            view.setBackgroundResource(R.drawable.c8);
            Toast toast = ToastCompat.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
            // Centered, then shifted 13dp on the y axis.
            toast.setGravity(Gravity.CENTER, 0, DensityUtils.dp2px(CollageMakerApplication.getInstance(), 13.0F));
            // The custom view replaces the toast's default view, so the text shown is the one set
            // on the TextView.
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showErrorToast(final Activity activity, final int errorCode) {
        String nameString = activity.getResources().getString(R.string.r2);
        // The message is built on the calling thread; only showing the toast is posted to the UI
        // thread.
        final String message = String.format(activity.getString(R.string.qk), nameString);
        activity.runOnUiThread(() -> {
            try {
                // Looks at the last character of the message. If it is '!', ',' or '.', the code
                // follows after a space, e.g. "Failed." gives "Failed. ErrorCode 3"; otherwise a
                // comma is added, e.g. "Failed" gives "Failed, ErrorCode 3". An empty message
                // makes substring throw, and the catch below then skips the toast.
                if ("!,.".indexOf(message.substring(message.length() - 1)) != -1)
                    ToastCompat.makeText(activity.getApplicationContext(),
                            message + " ErrorCode " + errorCode, Toast.LENGTH_LONG).show();
                else
                    ToastCompat.makeText(activity.getApplicationContext(),
                            message + ", ErrorCode " + errorCode, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void showToast(String str, int duration) {
        try {
            // Created once, on first use, with the application context; later calls only change
            // its text and duration.
            if (null == sToast) {
                sToast = ToastCompat.makeText(CollageMakerApplication.getInstance(), str, duration);
            }
            // Text and duration are reset on every call, so the shared toast always shows the
            // latest message.
            sToast.setText(str);
            sToast.setDuration(duration);
            sToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCloudImagePath(Context context, Uri uri) {
        // When the Uri resolves to a readable path, that path is returned unchanged and nothing is
        // copied.
        String filePath = FileUtils.getPathFromUri(context, uri);
        if (filePath == null) {
            String fileDir = getCloudDir();
            final String fileExt = "cloud";
            // Names follow "GlitchCam_<yyyyMMdd>_<HHmmss>.<millis>.cloud" in the default locale.
            // Millisecond precision keeps names apart for copies made in quick succession.
            DateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss.SSS");
            final String fileName = "GlitchCam_" + dateFormatter.format(new Date()) + "." + fileExt;
            filePath = fileDir + "/" + fileName;

            Logger2.d("AppUtils", "copyCloudImageToFile : " + filePath);
            // Callers must handle null, which is returned when the content could not be copied
            // into the cloud folder.
            if (!FileUtils.copyUriToFile(context, uri, filePath)) {
                return null;
            }
        }
        return filePath;
    }

    /**
     * 发送意见反馈邮件
     *
     * @param text 文案
     */
    public static void sendFeedbackEmail(Activity context, String text, String subj) {
        if (context == null) {
            return;
        }
        // 应用版本信息
        String versionName = "unknown";
        int versionCode = 0;
        try {
            // Both lookups sit in one try. If either throws, whatever was not yet set keeps its
            // default, so a failed first lookup leaves the body showing "unknown_0".
            versionName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // SEND_MULTIPLE is used because several log files can be attached as a list of streams.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        StringBuilder builder = new StringBuilder();
        // User text comes first, followed by blank lines that separate it from the device details.
        if (text != null && !text.equals("")) {
            builder.append(text);
            builder.append("\n\n");
            builder.append("\n\n");
            builder.append("\n");
        }

        builder.append("GlitchCam ");
        builder.append(versionName);
        builder.append("_" + versionCode);
        builder.append("\n\n");
        String model = android.os.Build.MODEL;
        builder.append("Model:");
        builder.append(model);
        builder.append("GPUModel:");
        builder.append(Preferences.getGpuModel(context));
        builder.append(",OS:v");
        builder.append(Build.VERSION.RELEASE);
        builder.append(",CPU:");
        builder.append(android.os.Build.CPU_ABI);
        builder.append(",ScreenSize:");
        builder.append(context.getResources().getDisplayMetrics().widthPixels);
        builder.append("x");
        builder.append(context.getResources().getDisplayMetrics().heightPixels);
        builder.append(",Screen density:");
        builder.append(context.getResources().getDisplayMetrics().densityDpi);

        // Each of the four storage figures starts at 100 and keeps 100 if StatFs or its calls fail
        // or the result is not positive. This way the body always carries a number for every
        // field.
        float totalSize = 100f;
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = c.b(sf);
            long totalCount;
            // getBlockCountLong exists only from API 18, so older platforms throw here and fall
            // back to the int-returning getBlockCount.
            try {
                totalCount = sf.getBlockCountLong();
            } catch (Throwable te) {
                te.printStackTrace();
                totalCount = sf.getBlockCount();
            }

            // Multiplies the two values as longs, divides by 1024 as a long, then by 1024.0f as a
            // float. For example, 4096 × 1,000,000 = 4,096,000,000, which becomes 4,000,000 and
            // then 3906.25, written as "3906.25M".
            totalSize = (float) (blockSize * totalCount / 1024 / 1024.0f);
            if (totalSize <= 0) {
                totalSize = 100f;
            }
        } catch (VerifyError ve) {
            ve.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        builder.append(",Total Internal Space:");
        builder.append(totalSize + "M");

        // Reset before each block so a failed block reports 100 rather than the previous block's
        // figure.
        totalSize = 100f;
        try {
            File root = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = c.b(sf);
            long totalCount;
            try {
                totalCount = sf.getBlockCountLong();
            } catch (Throwable te) {
                te.printStackTrace();
                totalCount = sf.getBlockCount();
            }

            totalSize = (float) (blockSize * totalCount / 1024 / 1024.0f);
            if (totalSize <= 0) {
                totalSize = 100f;
            }
        } catch (VerifyError ve) {
            ve.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        builder.append(",Total External Space:");
        builder.append(totalSize + "M");

        totalSize = 100f;
        try {
            File root = Environment.getDataDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = c.b(sf);
            long availCount = c.a(sf);

            totalSize = (float) (blockSize * availCount / 1024 / 1024.0f);
            if (totalSize <= 0) {
                totalSize = 100f;
            }
        } catch (VerifyError ve) {
            ve.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        builder.append(",Free Internal Space:");
        builder.append(totalSize + "M");

        totalSize = 100f;
        try {
            File root = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(root.getPath());
            long blockSize = c.b(sf);
            long availCount = c.a(sf);
            totalSize = (float) (blockSize * availCount / 1024 / 1024.0f);
            if (totalSize <= 0) {
                totalSize = 100f;
            }
        } catch (VerifyError ve) {
            ve.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        builder.append(",Free External Space:");
        builder.append(totalSize + "M");

        builder.append(",Free Space For Saving:");
        // The value from c.f for the save path is divided by 1024 twice before the "M" suffix is
        // added.
        builder.append((c.f(Preferences.getSavePath(context))) / 1024.0f / 1024.0f
                + "M");

        builder.append(",Total Memory:");
        // These figures come from this process's Java heap, not from device RAM.
        builder.append(Runtime.getRuntime().totalMemory() / 1024f / 1024f);
        builder.append(",Free Memory:");
        builder.append(Runtime.getRuntime().freeMemory() / 1024f / 1024f + "M");

        TimeZone defaultTimeZone = TimeZone.getDefault();
        builder.append(",");
        // Short, non-daylight-saving name of the device's default time zone.
        builder.append(defaultTimeZone.getDisplayName(false, TimeZone.SHORT));

        emailIntent.setType("application/octet-stream");
        final String subject = subj + " " + versionName;
        // The recipient is a single fixed support address.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example",});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        Logger2.d(context.getClass().getSimpleName(), "BasicInfo=" + builder.toString());
        // Logging the body and flushing both happen before the log files below are checked.
        Logger2.flush();
        final String logPath = getLogDir();
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Only fixed log file names in the log folder are attached, and each is added only if it
        // exists.
        File file0 = new File(logPath + "/glitchcam0.log");
        if (file0.exists()) {
            uris.add(FileProvider.a(file0));
        }
        File file1 = new File(logPath + "/glitchcam1.log");
        if (file1.exists()) {
            uris.add(FileProvider.a(file1));
        }
        File file2 = new File(logPath + "/glitchcamservice0.log");
        if (file2.exists()) {
            uris.add(FileProvider.a(file2));
        }
        // With no log files present, the intent carries no stream extra at all.
        if (!uris.isEmpty()) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        String gmailPackage = "com.google.android.gm";
        boolean isGmailInstalled = DensityUtils.isPackageInstalled(context, gmailPackage);
        // When Gmail is installed, the intent targets it directly; otherwise the chooser lists
        // every app that accepts it.
        if (isGmailInstalled) {
            emailIntent.setPackage(gmailPackage);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(Intent.createChooser(emailIntent, subject));
    }

    public static File createCameraTempFile() throws IOException {
        // Locale.US keeps the timestamp digits ASCII on any device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // The leading dot hides the file. The trailing underscore separates the timestamp from the
        // unique part that createTempFile inserts.
        String imageFileName = ".Temp_" + timeStamp + "_";

        // This folder comes from AppConfig.glitchCamDir, not from getRootDir.
        File dir = new File(StringUtils
                .concat(new StringBuilder(), AppConfig.glitchCamDir, "/.temp"));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null suffix makes createTempFile use ".tmp". An IOException from it reaches the
        // caller.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                null,         /* suffix */
                dir        /* directory */
        );

        Logger2.d("AppUtils", "createCameraTempFile:" + image.getAbsolutePath());
        return image;
    }

    public static void logException(Throwable e) {
        try {
            // Any Throwable is swallowed, so reporting can never throw into the caller's own error
            // handling.
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Throwable th) {
        }
    }

    public static boolean isStale(Context context, String name) {
        // The value from c.c is treated as a start time in milliseconds, and 0 means there is
        // nothing to check, so the method returns false.
        long startTime = c.c(context, name);
        if (startTime != 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            // Stale after more than 86,400,000 ms (24 hours). A start of 1,000 with a current time
            // of 86,401,001 gives 86,400,001, so it is stale; exactly 24 hours is not.
            if (elapsed > ((long) 24 * 3600 * 1000)) {
                // Runs with true before returning, so only the stale path calls it.
                c.a(context, name, true);
                return true;
            }
        }
        return false;
    }
}
