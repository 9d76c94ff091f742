/*
 * Glide ResourceDecoder that turns a video into a thumbnail bitmap. decode takes the file
 * descriptor from the wrapper and passes it to a FileDescriptorBitmapDecoder built around
 * FrameThumbnailDecoder. That decoder picks its source by the stored time. A positive time grabs
 * that frame from the stored path with MediaMetadataRetriever. Otherwise it looks up the video's
 * MediaStore id by path and asks for a system thumbnail. If no usable thumbnail comes back, it
 * falls back to Glide's own frame decoding on the descriptor. Without a Context no inner decoder
 * is built and decode returns null.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.io.IOException;

public class VideoThumbnailDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {

    private FileDescriptorBitmapDecoder downsampler;

    /**
     * Passes -1 as the time, so this instance always uses the MediaStore lookup path.
     */
    public VideoThumbnailDecoder(String videoPath, Context context) {
        if (context != null) {
            downsampler = new FileDescriptorBitmapDecoder(new VideoThumbnailDecoder.FrameThumbnailDecoder(videoPath, context, -1L), Glide.get(context).getBitmapPool(), DecodeFormat.DEFAULT);
        }
    }

    /**
     * thumbTimeMs is in milliseconds; zero or negative values also select the MediaStore lookup
     * path.
     */
    public VideoThumbnailDecoder(String videoPath, Context context, long thumbTimeMs) {
        if (context != null) {
            downsampler = new FileDescriptorBitmapDecoder(new VideoThumbnailDecoder.FrameThumbnailDecoder(videoPath, context, thumbTimeMs), Glide.get(context).getBitmapPool(), DecodeFormat.DEFAULT);
        }
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper data, int width, int height) throws IOException {
        ImageVideoWrapper audioModel = data;
        ParcelFileDescriptor parcelFileDescriptor = audioModel.getFileDescriptor();
        if (parcelFileDescriptor != null && downsampler != null) {
            return downsampler.decode(parcelFileDescriptor, width, height);
        }
        return null;
    }

    @Override
    public String getId() {
        // Every instance returns the same identifier, whatever its path or time.
        return "CustomVideoBitmapDecoder";
    }

    private static class FrameThumbnailDecoder extends VideoBitmapDecoder {

        private Context appContext;
        private String path;
        private long timeMs;

        FrameThumbnailDecoder(String videoPath, Context context, long thumbTimeMs) {
            path = videoPath;
            timeMs = thumbTimeMs;
            appContext = context.getApplicationContext();
        }

        @Override
        public Bitmap decode(ParcelFileDescriptor resource, BitmapPool pool, int outWidth, int outHeight, DecodeFormat decodeFormat) throws IOException {
            Exception exception = null;
            Bitmap bitmap;
            if (timeMs > 0) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    Bitmap frame = null;
                    try {
                        retriever.setDataSource(path);
                        // getFrameAtTime expects microseconds: 1500 ms becomes 1,500,000 µs.
                        frame = retriever.getFrameAtTime(timeMs * 1000);
                        bitmap = androidx.core.app.c.a(frame, outWidth, outHeight);
                    } catch (Exception e) {
                        exception = e;
                        bitmap = null;
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                        bitmap = null;
                    } finally {
                        androidx.core.app.c.b(frame);
                        try {
                            // The retriever is released on every path, and errors from release are
                            // swallowed.
                            retriever.release();
                        } catch (Exception ignored) {
                        }
                    }
                } catch (Exception e) {
                    bitmap = null;
                    exception = e;
                }
                // An OutOfMemoryError leaves exception null, so the method returns null instead of
                // throwing.
                if (bitmap == null && exception != null) {
                    throw new IOException(exception);
                }
            } else {
                Long videoByPath;
                Context context = appContext;
                String videoPath = path;
                Cursor cursor = null;
                try {
                    // The path itself is the LIKE pattern with no added wildcards, so it matches
                    // DATA values equal to it unless the path contains % or _.
                    cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Video.VideoColumns.DATA + " LIKE ?", new String[]{videoPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int videoID = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                        videoByPath = cursor.getLong(videoID);
                    } else {
                        videoByPath = null;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    videoByPath = null;
                } finally {
                    DimensionUtils.closeQuietly(cursor);
                }
                if (videoByPath != null) {
                    long imageID = videoByPath;
                    // The thumbnail kind follows the requested size: an 80x80 request takes
                    // MICRO_KIND, while 200x150 takes MINI_KIND.
                    int kind = Math.max(outWidth, outHeight) < 96
                            ? MediaStore.Video.Thumbnails.MICRO_KIND : MediaStore.Video.Thumbnails.MINI_KIND;
                    try {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(appContext.getContentResolver(), imageID, kind, new BitmapFactory.Options());
                    } catch (Exception e4) {
                        e4.printStackTrace();
                        bitmap = null;
                    } catch (OutOfMemoryError e4) {
                        e4.printStackTrace();
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
                boolean returnOrg = false;
                // A system thumbnail is used only if it exists, is not recycled and has a non-zero
                // size; otherwise decoding falls through.
                if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                    returnOrg = true;
                }
                if (returnOrg) {
                    return bitmap;
                }
                try {
                    // The fallback decodes from the descriptor through the superclass instead of
                    // the stored path.
                    bitmap = super.decode(resource, pool, outWidth, outHeight, decodeFormat);
                } catch (Exception e5) {
                    exception = e5;
                }
                // Failures are rethrown as IOException, but a null result with no exception is
                // returned as null.
                if (bitmap == null && exception != null) {
                    if (exception instanceof IOException) {
                        throw (IOException) exception;
                    }
                    throw new IOException(exception);
                }
            }
            return bitmap;
        }
    }
}
