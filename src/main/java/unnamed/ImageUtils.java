/*
 * Helpers for saved-image file names and for the pixel size of an image item, scaled so that one
 * side equals a requested dimension.
 */
package unnamed;

import android.graphics.Point;

import com.jalralin.collagemaker.photoproc.graphicsitems.ImageItem2;
import com.jalralin.collagemaker.photoproc.graphicsitems.ItemUtils;

public class ImageUtils {
    /**
     * Descending list of dimensions, from 4096 down to 320.
     */
    public static final int[] SIZE_STEPS = { 4096, 3840, 3112, 2664, 2160, 1920, 1660, 1024, 960, 720, 640, 480, 320 };

    /**
     * When z is set, the name gets a ".new." prefix inside directory str. Either way
     * FileUtils.buildFileName receives the ".jpg" extension.
     */
    public static String buildImagePath(String str, String str2, boolean z) {
        if (z) {
            return FileUtils.buildFileName(str + "/.new." + str2, ".jpg");
        }
        return FileUtils.buildFileName(str + "/" + str2, ".jpg");
    }

    /**
     * Returns (width, height). The shorter side equals maxDim and the longer side is scaled by the
     * aspect ratio. For example, a 200x100 item with maxDim 640 gives (1280, 640). A nonzero
     * global size ratio overrides this: width stays maxDim and height is maxDim divided by the
     * ratio. A null item gives null.
     */
    public static Point computeSize(ImageItem2 item, int maxDim) {
        if (item == null) {
            return null;
        }
        int height;
        if (ItemUtils.getSizeRatio() != 0.0f) {
            height = (int) (maxDim / ItemUtils.getSizeRatio());
        } else {
            // in position mode 7 the source image size is used instead of the displayed size
            boolean usesImageSize = item.getPositionMode() == 7;
            float w2 = usesImageSize ? item.getImageWidth() : item.getWidth();
            float h2 = usesImageSize ? item.getImageHeight() : item.getHeight();
            int rotation = (int) item.getRotation();
            // A rotation that is not a multiple of 180 degrees swaps the image width and height,
            // so the result follows the rotated orientation.
            if (usesImageSize && rotation % 180 != 0) {
                w2 = item.getImageHeight();
                h2 = item.getImageWidth();
            }
            if (w2 < h2) {
                height = (int) (h2 / w2 * maxDim);
            } else {
                height = maxDim;
                maxDim = (int) (w2 / h2 * maxDim);
            }
        }
        return new Point(maxDim, height);
    }
}
