/*
 * Switches an activity window between a normal state and a full-screen state, sets the system UI
 * visibility on its decor view and notifies an optional listener. uiVisible tracks the last
 * requested state. The navigation-bar check is refreshed only when hiding.
 */
package unnamed;

import android.app.Activity;

public class ImmersiveModeHelper {
    private Activity activity;
    private boolean uiVisible = true;
    private VisibilityListener listener;
    /**
     * Set only on hide and reused by later shows, so a show before any hide never merges the extra
     * flags.
     */
    private boolean hasNavigationBar;

    public ImmersiveModeHelper(Activity activity) {
        this.activity = activity;
    }

    private void applyVisibility(boolean visible) {
        int visibilityFlags;

        int uiFlags = 512;

        if(!visible) {
            this.activity.getWindow().addFlags(1024);
            hasNavigationBar = TextureUtils.checkNavigationBar(activity);
            uiFlags = 515;
            visibilityFlags = 3332;
        } else {
            this.activity.getWindow().clearFlags(1024);
            visibilityFlags = 1280;
        }

        if(hasNavigationBar) {
            // The extra flags are merged only when a navigation bar was detected: showing adds 512
            // and hiding adds 515.
            visibilityFlags |= uiFlags;
        }

        this.activity.getWindow().getDecorView().setSystemUiVisibility(visibilityFlags);
    }

    public boolean isUiVisible() {
        return this.uiVisible;
    }

    public void show(boolean holding) {
        this.uiVisible = true;
        // When holding is set, only the stored state and the listener change; the window is left
        // as it is.
        if(!holding) {
            this.applyVisibility(true);
        }

        if(this.listener != null) {
            this.listener.onVisibilityChanged(true);
        }

    }

    public void hide(boolean silent) {
        this.uiVisible = false;
        this.applyVisibility(false);
        // silent suppresses the callback, but the window is still changed.
        if(!silent && this.listener != null) {
            this.listener.onVisibilityChanged(false);
        }

    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
