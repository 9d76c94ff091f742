// Stand-in for TurboJpegEngine (torsavia.photoeditor.turbojpeg, native libjpeg-turbo code that
// can't be had): writes the bitmap as a JPEG file through Bitmap.compress.
package torsavia.photoeditor.turbojpeg;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class TurboJpegEngine {

    /**
     * Returns whether the file was written. The last argument (both callers pass true) is a switch
     * of the native encoder that Bitmap.compress has no counterpart for, so it is unused here.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean nativeFlag) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
