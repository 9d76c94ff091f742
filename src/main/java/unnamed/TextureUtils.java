/*
 * Static helpers with no state of their own apart from rotated90. The GL helpers act on whatever
 * texture and context are current on the calling thread: loadTexture binds a texture, sets its
 * parameters through setParameters and fills it from a bitmap, while createProgram links two
 * shaders compiled by loadShader. The rest wrap platform services, system resources, the
 * application context's default SharedPreferences and the file system.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.Closeable;
import java.io.File;
import java.util.Locale;

/**
 * Helpers of the video side: textures and GL programs, time text, files and free space, the
 * app's default preferences, and the screen helpers it shares with DensityUtils.
 */
public class TextureUtils extends DensityUtils {

    /**
     * Set when the video being cut, edited or saved is rotated by 90 or 270 degrees.
     */
    public static boolean rotated90;

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * "mm:ss", with tenths ("mm:ss.d") when asked, and hours in front from one hour on. Parts are
     * truncated: 65432 ms gives "01:05" or "01:05.4".
     */
    public static String formatTime(long ms, boolean tenths) {
        // Negative times show as zero.
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        // Example: 3725000 ms is 3725 s, giving 1 hour, 3725 / 60 % 60 = 2 minutes and 5 seconds,
        // so "1:02:05".
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        // Locale.ENGLISH keeps ASCII digits whatever the device language.
        String text = hours > 0
                ? String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
        return tenths ? text + "." + (ms % 1000 / 100) : text;
    }

    public static String formatDuration(long ms) {
        return formatTime(ms, false);
    }

    /**
     * A readable file; an empty one counts only when allowEmpty is set.
     */
    public static boolean isValidFile(String path, boolean allowEmpty) {
        // Null and empty paths fail before any file access.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Directories fail isFile; the length is checked only when empty files are not allowed.
        return file.isFile() && (allowEmpty || file.length() > 0);
    }

    /**
     * The extension after the last dot of the name, or null when it has none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A dot inside a folder name does not count: "a.b/c" has its last dot at 1 and its last
        // slash at 3, so the result is null. A trailing dot gives an empty string.
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return null;
        }
        return name.substring(dot + 1);
    }

    /**
     * The folder a media file is in, which identifies the folder it is listed under.
     */
    public static String toPathKey(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        // Example: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". With no slash, or only a leading
        // one, the path itself is returned.
        return slash <= 0 ? path : path.substring(0, slash);
    }

    /**
     * The nearest existing folder on the way up from path, whose volume the file will be on.
     */
    public static String getStorageDir(String path) {
        File file = new File(path);
        // Walks up until something exists, so a file not yet written still maps to its volume; if
        // nothing on the way exists, the path comes back unchanged.
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return path;
        }
        // An existing file yields its folder.
        return (file.isDirectory() ? file : file.getParentFile()).getAbsolutePath();
    }

    public static long getAvailableBytes(String dir) {
        try {
            // Any failure, such as a path StatFs cannot read, reports 0 bytes free, so callers see
            // no space rather than an exception.
            return new StatFs(dir).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Errors on close are swallowed, and null is ignored.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isValid(Bitmap bitmap) {
        return BitmapUtils.isValid(bitmap);
    }

    public static boolean isUsable(Bitmap bitmap) {
        return BitmapUtils.isValid(bitmap);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service and no active network both mean unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Before runtime permissions, a camera the user blocked only shows when opening it fails.
     */
    public static boolean isPermissionGranted() {
        Camera camera = null;
        try {
            // Opening the camera is the test. Camera.open returns null when there is no back
            // camera, which counts as not granted, and finally releases a camera that did open so
            // it stays free for others.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    private static SharedPreferences getPreferences() {
        // All int preferences go to the default SharedPreferences of the application context.
        return PreferenceManager.getDefaultSharedPreferences(CollageMakerApplication.getContext());
    }

    public static int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply() writes to disk in the background; getInt sees the new value at once.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getPrefInt(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public static void setPrefInt(String key, int value) {
        putInt(key, value);
    }

    public static void toggleKeyboard(View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the view's window token, so the view has to be attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Animation createAlphaAnimation(boolean fadeIn, long duration) {
        Animation animation = fadeIn ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        return animation;
    }

    public static void setNavigationBarColor(Window window, int color) {
        window.setNavigationBarColor(color);
    }

    /**
     * The system draws navigation bars from Android 4.0 on.
     */
    public static boolean supportsNavigationBar() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * True when the device shows an on-screen navigation bar.
     */
    public static boolean checkNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        // Looks up the framework's own boolean by name; id 0 means the resource is absent and
        // counts as no bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The framework dimension in pixels, or 0 when the resource is missing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Mirrors a transform matrix across its centre, horizontally and/or vertically.
     */
    public static void flipMatrix(float[] matrix, boolean flipX, boolean flipY) {
        if (flipX || flipY) {
            // scaleM multiplies on the right, so the mirror applies to coordinates before the
            // existing transform; with neither flag the matrix is left as it is.
            Matrix.scaleM(matrix, 0, flipX ? -1f : 1f, flipY ? -1f : 1f, 1f);
        }
    }

    /**
     * Sets min and mag filters of the bound texture, with edges clamped.
     */
    public static void setParameters(int target, int minFilter, int magFilter) {
        // Acts on the texture currently bound to target. Clamping is required because OpenGL ES
        // 2.0 samples non-power-of-two textures only with CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Uploads the bitmap into a new texture, or into textureId when it is not -1. Returns the
     * texture id, or -1 for an unusable bitmap.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        // An invalid bitmap returns -1 and is never recycled, even when recycle is set.
        if (!BitmapUtils.isValid(bitmap)) {
            return -1;
        }
        int[] textures = new int[1];
        if (textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            setParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
            // texImage2D allocates storage sized and formatted after the bitmap.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Replaces pixels from the corner without reallocating, so the existing texture must
            // be at least the bitmap's size; its filter settings stay as they were.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            textures[0] = textureId;
        }
        if (recycle) {
            // GL holds its own copy after the upload, so the bitmap can go; callers must not use
            // it afterwards.
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * Compiles and links the two shaders. Returns 0 when either step fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after linking only flags the shaders; they are freed together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // A link failure logs GL's info log and deletes the program before returning 0.
        if (status[0] == 0) {
            Log.e("TextureUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile failure logs GL's info log, deletes the shader and returns 0, which GL never
        // uses as a valid object name.
        if (status[0] == 0) {
            Log.e("TextureUtils", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
