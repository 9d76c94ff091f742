/*
 * Static wrappers that forward to the View's own redraw and layer-type calls.
 */
package unnamed;

import android.graphics.Paint;
import android.view.View;

/**
 * View redraw and layer calls.
 */
public class ViewUtils {

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void refresh(View view) {
        // Makes the same request: a redraw on the next animation frame.
        postInvalidateOnAnimation(view);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
