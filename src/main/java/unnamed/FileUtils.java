/*
 * Gathers static helpers over java.io files and Android Uris. Existence and validity checks guard
 * paths before they are used, and copies and deletes walk folders recursively. Uri conversion goes
 * both ways: text becomes a Uri, and a file or content Uri becomes a file path. For a content Uri,
 * the path is read from the provider's "_data" column. A media scan and a reveal-style hide
 * animation complete the set.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.fragment.app.Fragment;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * File and path helpers: existence checks, copies, Uri and path conversion, media scans.
 */
public class FileUtils {

    public static boolean exists(String path) {
        // A null or empty path counts as missing, without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * Drops the paths whose files are gone, in place. A null list is left alone.
     */
    public static void filterPaths(List<String> paths) {
        if (paths == null) {
            return;
        }
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would raise during a for-each loop.
        for (Iterator<String> it = paths.iterator(); it.hasNext(); ) {
            if (!exists(it.next())) {
                it.remove();
            }
        }
    }

    /**
     * A writable folder, created if it is missing.
     */
    public static boolean isValidDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // An existing plain file at the path makes mkdirs fail, so the result is false.
        return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }

    public static void mkdirsIfMissing(String dir) {
        File file = new File(dir);
        // The mkdirs result is ignored, so a folder that cannot be made goes unnoticed here.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * base + ext, or, when that file exists, base + "(n)" + ext with the first free n from 1.
     */
    public static String buildFileName(String base, String ext) {
        String path = base + ext;
        // For example, if "img.png" and "img(1).png" both exist, the result is "img(2).png". The
        // loop has no upper bound.
        for (int n = 1; new File(path).exists(); n++) {
            path = base + "(" + n + ")" + ext;
        }
        return path;
    }

    /**
     * The last part of a path or Uri text, for example "a.png" from "file:///x/a.png".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        // Trailing slashes are stripped first, so "/x/y/" gives "y" rather than the text after the
        // final slash. Text with no slash is returned whole.
        while (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getFolderName(String path) {
        // This returns the last path segment, exactly as getFileName does.
        return getFileName(path);
    }

    public static boolean isFontFile(String name) {
        if (name == null) {
            return false;
        }
        // Using a fixed locale keeps the case folding independent of the device language.
        String lower = name.toLowerCase(Locale.ENGLISH);
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    /**
     * A plain path or a file Uri, as opposed to content and web Uris.
     */
    public static boolean isLocalPath(String uri) {
        return uri != null && (uri.startsWith("/") || uri.startsWith("file:"));
    }

    /**
     * A file the bitmap decoder reads as an image.
     */
    public static boolean isValidImage(String path) {
        if (!exists(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag only the header is read, so no pixel memory is allocated. A file the
        // decoder cannot read leaves both sizes non-positive, and the method returns false.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * A "filter_" package counts as downloaded when its folder holds at least one non-empty file.
     */
    public static boolean isPackageDownloaded(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // listFiles returns null when the folder is missing or is not a folder.
        File[] files = new File(StoragePaths.getFilterPath(packageName)).listFiles();
        if (files != null) {
            for (File file : files) {
                // Empty files do not count, so a zero-length leftover does not mark the package as
                // present.
                if (file.isFile() && file.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children are deleted first, because File.delete fails on a non-empty folder. Their
        // results are ignored, and only the top file's delete decides the return value.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies a file, or a folder with everything in it. Returns false when anything fails.
     */
    public static boolean copyFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        if (source.isDirectory()) {
            // names is null when the source cannot be listed, and that alone makes the folder copy
            // false.
            target.mkdirs();
            String[] names = source.list();
            boolean ok = names != null;
            if (names != null) {
                for (String name : names) {
                    // Using &= keeps copying the remaining entries after one fails, while still
                    // reporting false at the end.
                    ok &= copyFile(new File(source, name).getPath(), new File(target, name).getPath());
                }
            }
            return ok;
        }
        try (InputStream in = new FileInputStream(source)) {
            // FileOutputStream truncates an existing target, so the copy overwrites it.
            return copy(in, target);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyUriToFile(Context context, Uri uri, String path) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The resolver may return no stream, and that case counts as a failure.
            return in != null && copy(in, new File(path));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * This returns true whenever it returns at all, so I/O errors are reported only by throwing.
     */
    private static boolean copy(InputStream in, File target) throws java.io.IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return true;
    }

    /**
     * A Uri for a path. Text that already is a Uri ("content://...", "file://...") is parsed.
     */
    public static Uri toUri(String path) {
        if (path == null) {
            return null;
        }
        // Text containing "://" is already a Uri. Anything else is treated as a file path.
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }

    public static Uri getUriFromPath(String path) {
        return toUri(path);
    }

    public static String getPathFromUri(Uri uri) {
        // This overload uses the application's context, so a content Uri can be resolved without
        // the caller supplying one.
        return getPathFromUri(CollageMakerApplication.getContext(), uri);
    }

    /**
     * The file path behind a Uri: a file Uri's path, or a content Uri's "_data" column. Null when
     * the Uri has no file behind it.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        if (!"content".equals(scheme) || context == null) {
            return null;
        }
        // try-with-resources closes the cursor and skips the close when query returns null.
        // Providers without a "_data" column give index -1, which leads to null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tells the media store about a new, changed or deleted file.
     */
    public static void scanFile(Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            // The application context is passed, so the scan does not depend on the caller's
            // context lifetime. No paths are given MIME types, and no completion callback is set.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
        }
    }

    /**
     * Closes the view with a circular reveal run backwards to its centre, then hides it. A view
     * not laid out yet, or of a fragment no longer added, is hidden at once.
     */
    public static void hideView(Fragment fragment, final View view) {
        if (view == null) {
            return;
        }
        // A circular reveal cannot start on a detached view, and a view of width 0 has no visible
        // area to shrink. Both cases are hidden directly.
        if (!fragment.isAdded() || !view.isAttachedToWindow() || view.getWidth() == 0) {
            view.setVisibility(View.GONE);
            return;
        }
        // The start radius is half the diagonal, which covers the whole view from its centre. The
        // end radius of 0 closes it.
        Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight() / 2,
                (float) Math.hypot(view.getWidth(), view.getHeight()) / 2, 0f);
        animator.setDuration(300L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The reveal clip ends with the animation, so without this step the view would
                // show again.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
}
