/*
 * Exposes a Drawable's alpha as an Integer Property through one shared instance, so animation code
 * can read and write alpha through it; get and set pass straight to getAlpha and setAlpha.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Property;

import java.util.WeakHashMap;

public class DrawableAlphaProperty extends Property<Drawable, Integer> {
    public static final Property<Drawable, Integer> DRAWABLE_ALPHA = new DrawableAlphaProperty();
    private final WeakHashMap<Drawable, Integer> alphaMap = new WeakHashMap<>();

    private DrawableAlphaProperty() {
        super(Integer.class, "drawableAlphaCompat");
    }

    @Override
    public Integer get(Drawable object) {
        int sdkInt = Build.VERSION.SDK_INT;
        return object.getAlpha();
    }

    @Override
    public void set(Drawable object, Integer value) {
        int sdkInt = Build.VERSION.SDK_INT;
        // The Integer is unboxed here, so a null value throws NullPointerException.
        object.setAlpha(value);
    }
}
