/*
 * Static Android helpers in four groups: runtime permission checks and request lists for storage,
 * camera and audio; ROM detection that runs getprop and caches its result; a dialog that sends the
 * user to this app's settings page; and conversion of content, file and document Uris into
 * file-system paths. Most path lookups end in getDataColumn, which reads the _data column from a
 * ContentResolver query. isEmui fills the two static fields on its first call, and later calls
 * reuse romType.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class SystemUtils {
    /**
     * Both are set together by the first isEmui call; romType null means detection has not run
     * yet.
     */
    private static String romVersion;
    private static String romType;

    public static boolean hasPermission(Context context, String str) {
        // Below API 23 permissions are granted at install time, so the check passes there.
        return !(Build.VERSION.SDK_INT >= 23) || ContextCompat.checkSelfPermission(context, str) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if rationale should be shown for every permission whose flag is set; with
     * no flags set it returns true, below API 23 false. Example: storage and camera requested,
     * storage rationale true, camera false, gives false.
     */
    public static boolean shouldShowRationale(Activity activity, boolean z, boolean z2, boolean z3) {
        boolean z4 = true;
        if (!(Build.VERSION.SDK_INT >= 23)) {
            return false;
        }
        if (z && !activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            z4 = false;
        }
        if (z2) {
            z4 = z4 && activity.shouldShowRequestPermissionRationale("android.permission.CAMERA");
        }
        if (z3) {
            return z4 && activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO");
        }
        return z4;
    }

    public static boolean verifyPermissions(int[] iArr) {
        String str = "PermissionUtils";
        // Null or empty results count as failure, as does any single non-granted entry.
        if (iArr == null || iArr.length <= 0) {
            Log.e(str, "verifyPermissions-failed: grantResults == null || grantResults.length <= 0.");
            return false;
        }
        for (int i : iArr) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                Log.e(str, "verifyPermissions-failed: result != PackageManager.PERMISSION_GRANTED.");
                return false;
            }
        }
        Log.e(str, "verifyPermissions-success.");
        return true;
    }

    /**
     * Builds the request list in a fixed order, storage, camera, audio; all flags false gives an
     * empty array.
     */
    public static String[] getPermissions(boolean z, boolean z2, boolean z3) {
        ArrayList arrayList = new ArrayList(3);
        if (z) {
            arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (z2) {
            arrayList.add("android.permission.CAMERA");
        }
        if (z3) {
            arrayList.add("android.permission.RECORD_AUDIO");
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * Probes ROM properties in a fixed order and the first non-empty one wins, so a device
     * exposing several is classed by the earliest match.
     */
    public static boolean isEmui() {
        String str = romType;
        if (str != null) {
            return str.equals("EMUI");
        }
        romVersion = getSystemProperty("ro.miui.ui.version.name");
        // TextUtils.isEmpty treats both a null from a failed read and an empty line as absent.
        if (!TextUtils.isEmpty(romVersion)) {
            romType = "MIUI";
        } else {
            romVersion = getSystemProperty("ro.build.version.emui");
            if (!TextUtils.isEmpty(romVersion)) {
                romType = "EMUI";
            } else {
                romVersion = getSystemProperty("ro.build.version.opporom");
                if (!TextUtils.isEmpty(romVersion)) {
                    romType = "OPPO";
                } else {
                    romVersion = getSystemProperty("ro.vivo.os.version");
                    if (!TextUtils.isEmpty(romVersion)) {
                        romType = "VIVO";
                    } else {
                        romVersion = getSystemProperty("ro.smartisan.version");
                        if (!TextUtils.isEmpty(romVersion)) {
                            romType = "SMARTISAN";
                        } else {
                            // Last resorts: a FLYME marker in the build display string, otherwise
                            // the upper-cased manufacturer with version unknown.
                            romVersion = android.os.Build.DISPLAY;
                            if (romVersion.toUpperCase().contains("FLYME")) {
                                romType = "FLYME";
                            } else {
                                romVersion = "unknown";
                                romType = android.os.Build.MANUFACTURER.toUpperCase();
                            }
                        }
                    }
                }
            }
        }
        return romType.equals("EMUI");
    }

    /**
     * Runs getprop in a separate process and returns the first line of its output; null if no line
     * was read or the process could not be started or read.
     */
    public static String getSystemProperty(String str) {
        String readLine;
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec("getprop " + str);
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
            readLine = bufferedReader.readLine();
            bufferedReader.close();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e2) {
            Logger2.log("Rom", "Unable to read prop " + str, e2);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return readLine;
    }

    /**
     * z picks between two message strings and z2 makes the dialog cancelable; the positive button
     * runs runnable first, then opens this app's details page in system settings.
     */
    public static void showGoToSettingsDialog(Activity activity, boolean z, boolean z2, Runnable runnable) {
        String str;
        if (z) {
            str = activity.getString(R.string.mw);
        } else {
            str = activity.getString(R.string.mx);
        }
        String str2 = String.valueOf(new StringBuilder().append(str).append("\n\n\n").append(activity.getString(R.string.mv)));
        androidx.appcompat.app.AlertDialog.Builder aVar = new androidx.appcompat.app.AlertDialog.Builder(activity);
        aVar.setMessage(str2);
        aVar.setCancelable(z2);
        aVar.setPositiveButton(
                R.string.mi, (di, i) -> {
                    // Skips both the callback and the settings launch once the activity is
                    // finishing.
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                });
        aVar.show();
    }

    /**
     * Handles non-document Uris by authority and scheme first, then document Uris by provider;
     * returns null whenever no rule applies.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            if ("downloads".equals(uri.getAuthority())) {
                // The last path segment must be a numeric download id, otherwise Long.valueOf
                // throws NumberFormatException.
                String[] split = uri.toString().split("/");
                String str = split[split.length - 1];
                return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(str).longValue()), null, null);
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                try {
                    String str = getDataColumn(context, uri, null, null);
                    if (str != null) {
                        return str;
                    }
                } catch (Exception ignored) {
                }
                // Fallback for content Uris without _data: everything after an external_files
                // segment is taken as a path relative to a storage volume root. Example:
                // /external_files/DCIM/a.jpg gives DCIM/a.jpg/, whose trailing slash File drops.
                String[] split2 = uri.getPath().split("/");
                int indexOf = -1;
                for (int i1 = 0, length2 = split2.length; i1 < length2; i1++) {
                    if (split2[i1].equals("external_files")) {
                        indexOf = i1;
                        break;
                    }
                }
                if (indexOf != -1) {
                    StringBuilder sb = new StringBuilder();

                    for (int i = indexOf + 1, i2 = split2.length; i < i2; i++) {
                        sb.append(split2[i]);
                        sb.append('/');
                    }
                    String sb2 = String.valueOf(sb);
                    HashSet hashSet = new HashSet();
                    // Each volume root comes from cutting an external files dir at /Android/data,
                    // so /storage/emulated/0/Android/data/... gives /storage/emulated/0; the set
                    // removes duplicates.
                    for (File file : context.getExternalFilesDirs("external")) {
                        if (file != null) {
                            int indexOf2 = file.getAbsolutePath().lastIndexOf("/Android/data");
                            if (indexOf2 < 0) {
                                Log.w("asd", StringUtils.newBuilder("Unexpected external file dir: ").append(file.getAbsolutePath()).toString());
                            } else {
                                hashSet.add(new File(file.getAbsolutePath().substring(0, indexOf2)));
                            }
                        }
                    }
                    // Returns the first candidate that exists; HashSet order is unspecified, so if
                    // the file exists on several volumes any of them may win.
                    Iterator it = hashSet.iterator();
                    while (it.hasNext()) {
                        File file2 = new File((File) it.next(), sb2);
                        if (file2.exists()) {
                            return file2.getPath();
                        }
                    }
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            return null;
        } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids look like primary:DCIM/a.jpg; only the primary volume is resolved,
            // others return null.
            String[] split3 = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split3[0])) {
                return String.valueOf(new StringBuilder().append(Environment.getExternalStorageDirectory()).append("/").append(split3[1]));
            }
            return null;
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // Here the document id itself must be a numeric download id.
            return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
        } else {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // An id like image:42 picks the images table and queries _id=42; an unknown type
                // leaves the Uri null, and getDataColumn returns null if the query throws.
                String[] split4 = DocumentsContract.getDocumentId(uri).split(":");
                String str2 = split4[0];
                Uri uri2 = null;
                if ("image".equals(str2)) {
                    uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(str2)) {
                    uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(str2)) {
                    uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, uri2, "_id=?", new String[]{split4[1]});
            }
            return null;
        }
    }

    /**
     * Queries only the _data column and returns its value from the first row; a null cursor, no
     * rows or any exception give null, and the finally block closes the cursor on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String str, String[] strArr) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, str, strArr, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            cursor.close();
            return string;
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
