/*
 * Runnable that hands a stored IOException and the owner's source id to the owner's event
 * listener, cast to PlayerController, as onLoadError.
 */
package unnamed;

import java.io.IOException;

class ErrorNotifier implements Runnable {
    final MediaLoader owner;
    final IOException error;

    ErrorNotifier(MediaLoader owner, IOException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        MediaLoader.EventListener listener = owner.eventListener;
        int sourceId = owner.eventSourceId;
        IOException exception = error;
        ((PlayerController) listener).onLoadError(sourceId, exception);
    }
}
