/*
 * Holds a copy of the display rect and, on request, reports its width and height to the callback
 * given at creation. The context passed to create is not used.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

/**
 * Keeps the rect the edited image is shown in and tells its callback when the shown size
 * changes.
 */
public class CropHelper {
    private final Callback callback;
    private final Rect cropRect = new Rect();

    public interface Callback {
        void onDisplaySizeChanged(int width, int height);
    }

    private CropHelper(Callback callback) {
        this.callback = callback;
    }

    public static CropHelper create(Context context, Callback callback) {
        return new CropHelper(callback);
    }

    /**
     * With notify false the rect is only kept, for a caller that resizes the view itself.
     */
    public void setCropRect(Rect rect, boolean notify) {
        if (rect == null) {
            return;
        }
        // Copied into its own Rect, so later changes to the caller's rect don't affect it; a null
        // rect keeps the old one and reports nothing.
        cropRect.set(rect);
        if (notify && callback != null) {
            // A rect from (0, 0) to (720, 960) reports 720 by 960.
            callback.onDisplaySizeChanged(cropRect.width(), cropRect.height());
        }
    }
}
