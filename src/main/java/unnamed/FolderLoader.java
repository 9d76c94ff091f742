/*
 * Queries the media store once for picture paths, newest first, and groups them by parent
 * directory in a TreeMap sorted by path. Every list, including the one under "/Recent", starts
 * with a TYPE_CAMERA entry with a null path, followed by TYPE_IMAGE entries in the query's order.
 * SessionCallback declares the start, progress and result calls of a load.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.jalralin.collagemaker.appdata.MaterialInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Reads the pictures of the media store into folders: folder path to its pictures, newest first,
 * each list led by the camera entry. "/Recent" holds the newest pictures of all folders.
 */
public class FolderLoader {

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_CAMERA = 1;

    private static final int RECENT_COUNT = 100;

    public interface SessionCallback {
        void onLoadStarted();

        void onFoldersLoaded(TreeMap<String, List<MaterialInfo>> folders);

        void onLoadProgress(int percent);
    }

    /**
     * Runs on the calling thread. The entries' names are the pictures' paths.
     */
    public static TreeMap<String, List<MaterialInfo>> load(Context context, String mimeType) {
        TreeMap<String, List<MaterialInfo>> folders = new TreeMap<>();
        List<MaterialInfo> recent = newFolder();
        String selection = mimeType.endsWith("/*") ? MediaStore.Images.Media.MIME_TYPE + " LIKE ?"
                : MediaStore.Images.Media.MIME_TYPE + " = ?";
        String[] args = {mimeType.endsWith("/*") ? mimeType.replace("*", "%") : mimeType};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, args,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose path is null, or whose file is no longer on disk, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String folder = new File(path).getParent();
                List<MaterialInfo> items = folders.get(folder);
                if (items == null) {
                    items = newFolder();
                    folders.put(folder, items);
                }
                items.add(new MaterialInfo(path, TYPE_IMAGE));
                // The size includes the camera entry, so adding stops at 101 entries: the camera
                // and 100 pictures. Recent entries are separate MaterialInfo objects from the
                // folder ones.
                if (recent.size() <= RECENT_COUNT) {
                    recent.add(new MaterialInfo(path, TYPE_IMAGE));
                }
            }
        } catch (Exception e) {
            // A failure is only printed, and the folders gathered so far are still returned.
            e.printStackTrace();
        }
        // Put even when the query failed or found nothing, so the result always has "/Recent" with
        // at least the camera entry.
        folders.put("/Recent", recent);
        return folders;
    }

    private static List<MaterialInfo> newFolder() {
        List<MaterialInfo> items = new ArrayList<>();
        items.add(new MaterialInfo(null, TYPE_CAMERA));
        return items;
    }
}
