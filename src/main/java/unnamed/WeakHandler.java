/*
 * Base for Handlers bound to the main looper; code that reads reference must handle get()
 * returning null once the owner has been collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so pending messages don't keep it alive.
 */
public class WeakHandler<T> extends Handler {

    protected final WeakReference<T> reference;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        reference = new WeakReference<>(owner);
    }
}
