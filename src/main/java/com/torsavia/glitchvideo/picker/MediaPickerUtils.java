/*
 * Two static helpers for the picker. One builds an ACTION_PICK intent for a MIME type, optionally
 * aimed at a specific installed gallery app. The other builds a MediaFileInfo for a single path by
 * reading the image bounds or the video metadata, and returns null when the file cannot be
 * measured.
 */
package com.torsavia.glitchvideo.picker;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Size;

import unnamed.DensityUtils;

import java.io.File;

public class MediaPickerUtils {

    public static Intent createPickIntent(Context context, String type, boolean fromGallery) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(type);
        // Three gallery packages are tried in a fixed order, and the first installed one wins. If
        // none is installed, the method throws ActivityNotFoundException rather than returning a
        // plain pick intent.
        if (fromGallery) {
            if (DensityUtils.isPackageInstalled(context, "com.google.android.gallery3d")) {
                intent.setClassName("com.google.android.gallery3d", "com.android.gallery3d.app.Gallery");
            } else if (DensityUtils.isPackageInstalled(context, "com.sec.android.gallery3d")) {
                intent.setPackage("com.sec.android.gallery3d");
            } else if (DensityUtils.isPackageInstalled(context, "com.cooliris.media")) {
                intent.setClassName("com.cooliris.media", "com.cooliris.media.Gallery");
            } else {
                throw new ActivityNotFoundException("No Galaxy Sumsung Gallery");
            }
        }
        return intent;
    }

    public static MediaFileInfo createMediaFileInfo(String path, boolean image) {
        MediaFileInfo info = null;
        info = new MediaFileInfo();
        File file = new File(path);
        // File.lastModified and File.length return 0 for a missing file, so these fields alone do
        // not show a failure; the null returns below do.
        info.setLastModified(file.lastModified());
        info.setPath(path);
        info.size = file.length();
        // Type code 2 means image and 1 means video, the same codes queryMedia uses for its
        // MediaStore tables.
        info.setType(image ? 2 : 1);
        MetadataInfo metadata;
        if (image) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. A file BitmapFactory
            // cannot read leaves the out sizes non-positive, and the method then returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            Size size = new Size(outWidth, outHeight);
            if (size.getWidth() <= 0 || size.getHeight() <= 0) {
                return null;
            } else {
                metadata = new MetadataInfo(size.getWidth(), size.getHeight());
            }
        } else {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(path);
                // The three values become the duration, width and height of the MetadataInfo
                // below. A missing key yields null, which makes the parse throw and lands in the
                // catch that returns null.
                long parseLong = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
                int parseInt = Integer.parseInt(mediaMetadataRetriever.extractMetadata(18));
                int parseInt2 = Integer.parseInt(mediaMetadataRetriever.extractMetadata(19));
                if (parseLong <= 0 || parseInt <= 0 || parseInt2 <= 0) {
                    if (mediaMetadataRetriever != null) {
                        // ignore
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {
                        }
                    }
                    return null;
                }
                metadata = new MetadataInfo(parseInt, parseInt2, parseLong);
                if (mediaMetadataRetriever != null) {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e3) {
                // Exceptions release the retriever and map to null. Other Throwables also release
                // it but are rethrown, and failures inside release are ignored on every path.
                if (mediaMetadataRetriever != null) {
                    // ignore
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e4) {
                    }
                }
                return null;
            } catch (Throwable th) {
                if (mediaMetadataRetriever != null) {
                    // ignore
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e5) {
                    }
                }
                throw th;
            }
        }
        info.setMetadata(metadata);
        return info;
    }
}
