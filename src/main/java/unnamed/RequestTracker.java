package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A class for tracking, canceling, and restarting in progress, completed, and failed requests.
 */
public class RequestTracker {
    /**
     * Weak keys let an untracked request be collected without removeRequest. pendingRequests holds
     * strong references until resume or clear.
     */
    private final Set<Request2> requests = Collections.newSetFromMap(new WeakHashMap<Request2, Boolean>());
    private final List<Request2> pendingRequests = new ArrayList<Request2>();
    private boolean paused;

    /**
     * Starts tracking the given request.
     */
    public void runRequest(Request2 request) {
        requests.add(request);
        if (!paused) {
            request.begin();
        } else {
            pendingRequests.add(request);
        }
    }

    /**
     * Stops tracking the given request.
     */
    public void removeRequest(Request2 request) {
        requests.remove(request);
        pendingRequests.remove(request);
    }

    /**
     * Stops any in progress requests.
     */
    public void pauseRequests() {
        paused = true;
        for (Request2 request : Util.getSnapshot(requests)) {
            if (request.isRunning()) {
                request.pause();
                // Only requests running at pause time are queued. Unstarted ones are picked up by
                // resumeRequests through the full set.
                pendingRequests.add(request);
            }
        }
    }

    /**
     * Starts any not yet completed or failed requests.
     */
    public void resumeRequests() {
        paused = false;
        for (Request2 request : Util.getSnapshot(requests)) {
            // Starts every request that is not complete, cancelled or already running, not just
            // the queued ones.
            if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
                request.begin();
            }
        }
        pendingRequests.clear();
    }

    /**
     * Cancels all requests and clears their resources.
     */
    public void clearRequests() {
        for (Request2 request : Util.getSnapshot(requests)) {
            // Each request is cleared but stays in the set until removed or collected.
            request.clear();
        }
        pendingRequests.clear();
    }

    /**
     * Pauses every request that is neither complete nor cancelled and starts it again,
     * or queues it while requests are paused.
     */
    public void pauseAllRequests() {
        // Each unfinished request is restarted at once. While paused, it is only queued and waits
        // for resumeRequests.
        for (Request2 request : Util.getSnapshot(requests)) {
            if (!request.isComplete() && !request.isCancelled()) {
                request.pause();
                if (!paused) {
                    request.begin();
                } else {
                    pendingRequests.add(request);
                }
            }
        }
    }
}
