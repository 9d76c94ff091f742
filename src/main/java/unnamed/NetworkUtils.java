/*
 * Static helpers around WRITE_EXTERNAL_STORAGE. Checks go through SystemUtils; requests go from an
 * Activity or a Fragment with the shared STORAGE array. Results arrive in the caller's permission
 * callback with request code 2, and isGranted checks their grant array.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * The storage permission: whether it is held, whether Android still shows its explanation, and
 * the request, always with request code 2.
 */
public class NetworkUtils {

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasStoragePermission(Context context) {
        return SystemUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Android would still explain the permission before asking (shouldShowRequestPermissionRationale):
     * the user denied it without choosing "don't ask again".
     */
    public static boolean hasPermission(Activity activity, String permission) {
        // A null activity gives false without calling ActivityCompat.
        return activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, 2);
    }

    public static void requestStoragePermission(Fragment fragment) {
        // This overload delivers the result to the fragment's own permission callback.
        fragment.requestPermissions(STORAGE, 2);
    }

    public static boolean isGranted(int[] grantResults) {
        // What counts as granted is decided by SystemUtils.verifyPermissions.
        return SystemUtils.verifyPermissions(grantResults);
    }
}
