/*
 * Reads video, image or audio entries from MediaStore on a background thread, keeps only those
 * whose files pass checks on disk, and groups them into folders. loadMedia runs queryMedia and
 * then buildFolders for the requested type and, if asked, repeats both for images. Each folder
 * list goes through a MediaLoadDispatcher, so the listener receives it on the main thread. Type
 * codes are 1 for video, 2 for images and 3 for audio.
 */
package com.torsavia.glitchvideo.picker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jalralin.collagemaker.CollageMakerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.TextureUtils;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class MediaQuery {

    public interface MediaLoadListener {
        public void onMediaLoaded(List<MediaFolder> folders);
        public void onImagesLoaded(List<MediaFolder> folders);
    }

    /**
     * Column order matters because queryMedia reads results by index: the path is at 0 and the
     * remaining columns follow in this order.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DURATION
    };

    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    private static final String[] AUDIO_PROJECTION = {
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    public static void loadMedia(final Context context, final int type, MediaLoadListener listener, final boolean loadImages) {
        final MediaLoadListener dispatcher = new MediaLoadDispatcher(listener);
        new Thread() {
            @Override
            public void run() {
                // queryMedia may return null, which buildFolders turns into a single empty
                // all-items folder.
                ArrayList mi = queryMedia(context, type);
                List<MediaFolder> folders = buildFolders(mi, type);
                dispatcher.onMediaLoaded(folders);
                // The image pass starts only after the first list has been handed to the
                // dispatcher, so the media folders are always posted first.
                if (loadImages) {
                    mi = queryMedia(context, 2);
                    folders = buildFolders(mi, 2);
                    dispatcher.onImagesLoaded(folders);
                }
            }
        }.start();
    }

    static ArrayList queryMedia(Context context, int type) {
        String[] strArr;
        Uri contentUri;
        ArrayList arrayList = null;
        ContentResolver contentResolver = context.getContentResolver();
        if (type == 1) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            strArr = VIDEO_PROJECTION;
        } else if (type == 2) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            strArr = IMAGE_PROJECTION;
        } else if (type != 3) {
            return null;
        } else {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            strArr = AUDIO_PROJECTION;
        }
        Cursor cursor = null;
        try {
            // Rows come newest first by modification date. That order carries into every folder,
            // because grouping keeps insertion order within each group.
            cursor = contentResolver.query(
                    contentUri,
                    strArr,
                    null,
                    null,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");

            if (cursor == null) {
                return null;
            }
            arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // Rows are skipped when the file is missing, is a directory or is empty, so
                    // MediaStore rows with no usable file never become entries.
                    if (file.exists() && !file.isDirectory() && file.length() > 0) {
                        long lastModified = file.lastModified();
                        MediaFileInfo info = new MediaFileInfo();
                        info.setLastModified(lastModified);
                        info.setPath(path);
                        info.size = file.length();
                        info.setType(type);
                        if (type == 3) {
                            MetadataInfo metadata = new MetadataInfo(cursor.getLong(1));
                            info.setMetadata(metadata);
                            String s = TextureUtils.getExtension(info.getName());
                            // Audio is kept only if its extension has at most five characters, is
                            // not mid, and the duration is at least 3000 ms. For example, a.mp3
                            // lasting 2500 ms and song.mid are both skipped.
                            boolean isMP3 = s != null && s.length() <= 5 && !"mid".equals(s.toLowerCase(Locale.ENGLISH));

                            if (!isMP3 || info.getDuration() < 3000) {
                                continue;
                            }
                        } else {
                            int width = cursor.getInt(1);
                            int height = cursor.getInt(2);
                            if (type == 1) {
                                // Video must pass the extension check, while images keep any
                                // format MediaStore lists.
                                if (!isSupportedFormat(path)) {
                                    continue;
                                }
                                long duration = cursor.getLong(3);
                                info.setMetadata(new MetadataInfo(width, height, duration));
                            } else {
                                info.setMetadata(new MetadataInfo(width, height));
                            }
                        }
                        arrayList.add(info);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through returns the entries collected so far rather than null.
            e.printStackTrace();
        } finally {
            TextureUtils.closeQuietly(cursor);
        }
        return arrayList;
    }

    private static boolean isSupportedFormat(String path) {
        String ext = TextureUtils.getExtension(path);
        // The extension is compared case-insensitively: CLIP.MP4 passes, while clip.avi and any
        // extension longer than five characters fail.
        if (ext == null || ext.length() > 5) {
            return false;
        } else {
            String f = ext.toLowerCase(Locale.ENGLISH);
            switch (f) {
                case "mp4":
                case "webm":
                case "mkv":
                case "3gp":
                    return true;
                default:
                    return false;
            }
        }
    }

    static List buildFolders(ArrayList<MediaFileInfo> theAllTracks, int type) {
        MediaFolder all = new MediaFolder();
        Context context = CollageMakerApplication.getContext();

        all.title = context.getString(R.string.ou);
        // The all-items folder shares the caller's list rather than copying it.
        all.items = theAllTracks;
        // A null list yields one empty all-items folder, while an empty list yields no folders at
        // all.
        if (theAllTracks == null) {
            all.items = new ArrayList<MediaFileInfo>();
            return Collections.singletonList(all);
        }

        HashMap<String, List<MediaFileInfo>> folderMap = new HashMap();
        for (MediaFileInfo track: theAllTracks) {
            // Entries are grouped by TextureUtils.toPathKey of their path. Each folder's title is
            // the last name component of that key, so two keys ending in the same name give two
            // folders with equal titles.
            String path = TextureUtils.toPathKey(track.getPath());
            List l = folderMap.get(path);
            if (l == null) {
                l = new ArrayList<MediaFileInfo>();
                folderMap.put(path, l);
            }
            l.add(track);
        }

        List ret;
        if (folderMap.isEmpty()) {
            ret = Collections.emptyList();
        } else {
            ret = new ArrayList(folderMap.size() + 1);
            for (Map.Entry<String, List<MediaFileInfo>> item : folderMap.entrySet()) {
                if (item.getValue() != null) {
                    MediaFolder f = new MediaFolder();
                    String path = item.getKey();
                    f.title = path == null? null: new File(path).getName();
                    f.items = item.getValue();
                    ret.add(f);
                }
            }
            // Folders are sorted by title with String.compareTo, which is case-sensitive. The
            // all-items folder is then inserted at index 0 so it stays first.
            Collections.sort(ret, (o1, o2) -> ((MediaFolder)o1).title.compareTo(((MediaFolder)o2).title));
            ret.add(0, all);
        }
        return ret;
    }
}
