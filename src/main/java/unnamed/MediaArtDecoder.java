/*
 * Decodes album art for a single audio file path for Glide and does not read the wrapper it is
 * handed. decode first looks up the file's MediaStore id and reads the album art content URI for
 * that id; with no id, it falls back to the picture embedded in the file. The bitmap is decoded as
 * RGB_565, shrunk so its shorter side fits the requested size, and wrapped in a resource backed by
 * Glide's bitmap pool.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.FileNotFoundException;
import java.io.InputStream;

/** Decode media album art, using {@link android.graphics.BitmapFactory}. */
public class MediaArtDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {
  private Context appContext;
  /**
   * The pool is taken from the Glide instance at construction, and the returned resource is tied
   * to it.
   */
  private BitmapPool bitmapPool;
  private String filePath;

  public MediaArtDecoder(String sourcePath, Context context) {
    filePath = sourcePath;
    appContext = context.getApplicationContext();
    bitmapPool = Glide.get(context).getBitmapPool();
  }

  @Override
  public Resource<Bitmap> decode(ImageVideoWrapper source, int outWidth, int outHeight) throws FileNotFoundException {
    ImageVideoWrapper audioModel = source;
    Bitmap bm = null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    // Find the media store id for this file
    long audioId = 0;
    Cursor cursor = null;
    try {
      // Lookup failures are swallowed and leave audioId at 0, which selects the embedded-picture
      // path below.
      cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
              "_data=?", new String[] { filePath }, null);
      if (cursor != null && cursor.moveToNext()) {
        audioId = cursor.getLong(0);
      }
    } catch (Exception ignored) {
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }

    // Fetch album art
    Uri albumArtUri = null;
    if (audioId != 0) {
      albumArtUri = Uri.parse("content://media/external/audio/media/" + audioId + "/albumart");
    }

    if (albumArtUri != null) {
      // A missing art entry throws FileNotFoundException out of decode instead of falling back to
      // the embedded picture.
      InputStream in = appContext.getContentResolver().openInputStream(albumArtUri);
      try {
        bm = BitmapFactory.decodeStream(in, null, options);
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (Exception ignored) {
          }
        }
      }
    } else {
      // Otherwise read the picture embedded in the file
      byte[] artwork = null;
      MediaMetadataRetriever retriever = null;
      try {
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        artwork = retriever.getEmbeddedPicture();
      } catch (Exception ignored) {
      } finally {
        if (retriever != null) {
          try {
            retriever.release();
          } catch (Exception ignored) {
          }
        }
      }
      if (artwork != null) {
        bm = BitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
      }
    }

    // Scaling keeps the aspect ratio and brings the shorter side down to the smaller requested
    // side. Example: a 1000x800 bitmap for a 300x400 request gives ratio 800/300≈2.67 and a
    // 375x300 result. A bitmap whose shorter side is already 300 or less is kept as it is.
    int minSideLength = Math.min(outWidth, outHeight);
    Bitmap result = null;
    if (bm != null) {
      int srcWidth = bm.getWidth();
      int srcHeight = bm.getHeight();


      int srcMinSideLength = Math.min(srcWidth, srcHeight);

      if (srcMinSideLength <= minSideLength) {
        result = bm;
      } else {
        double ratio = (srcMinSideLength * 1.0) / minSideLength;
        srcHeight = (int) Math.floor(srcHeight / ratio);
        srcWidth = (int) Math.floor(srcWidth / ratio);
        result = Bitmap.createScaledBitmap(bm, srcWidth, srcHeight, true);
      }
    }
    // The unscaled source is recycled only when a scaled copy has replaced it; with no art, both
    // are null and nothing is recycled.
    if(result!=bm){
      BitmapUtils.recycle(bm);
    }

    return BitmapResource.obtain(result, bitmapPool);
  }

  @Override
  public String getId() {
    // Constant id that Glide folds into its cache keys.
    return "CustomAudioBitmapDecoder";
  }
}
