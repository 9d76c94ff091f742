/*
 * Pairs two Message requests, first and second, and links to an optional parent coordinator so
 * that permissions are checked up a chain. Running and cancelled state come from first alone,
 * completion from either request, and clear, pause and recycle reach both. setRequests must run
 * before any method that touches the pair, since both fields start null.
 */
package unnamed;

public class RequestCoordinator implements Message {
    private Message first;
    private RequestCoordinator parent;
    private Message second;

    public RequestCoordinator(RequestCoordinator requestCoordinator) {
        this.parent = requestCoordinator;
    }

    public boolean isAnyResourceSetInTree() {
        RequestCoordinator requestCoordinator = this.parent;
        // True when this pair, or the pair of any ancestor, has set a resource; the check walks
        // the parent chain.
        return (requestCoordinator != null && requestCoordinator.isAnyResourceSetInTree()) || isAnyResourceSet();
    }

    @Override // unnamed.Message
    public void begin() {
        // second is begun before first, and each only if it is not already running.
        if (!this.second.isRunning()) {
            this.second.begin();
        }
        if (this.first.isRunning()) {
            return;
        }
        this.first.begin();
    }

    public boolean canNotifyStatusChanged(Message message) {
        RequestCoordinator requestCoordinator = this.parent;
        // Only first may report a status change, and only when every ancestor allows it and no
        // resource is set anywhere in the chain.
        return (requestCoordinator == null || requestCoordinator.canNotifyStatusChanged(this)) && message.equals(this.first) && !isAnyResourceSetInTree();
    }

    @Override // unnamed.Message
    public void clear() {
        this.second.clear();
        this.first.clear();
    }

    @Override // unnamed.Message
    public boolean isAnyResourceSet() {
        return this.first.isAnyResourceSet() || this.second.isAnyResourceSet();
    }

    @Override // unnamed.Message
    public boolean isCancelled() {
        return this.first.isCancelled();
    }

    @Override // unnamed.Message
    public boolean isComplete() {
        return this.first.isComplete() || this.second.isComplete();
    }

    @Override // unnamed.Message
    public boolean isRunning() {
        return this.first.isRunning();
    }

    @Override // unnamed.Message
    public void pause() {
        this.first.pause();
        this.second.pause();
    }

    @Override // unnamed.Message
    public void recycle() {
        this.first.recycle();
        this.second.recycle();
    }

    public boolean canSetImage(Message message) {
        RequestCoordinator requestCoordinator = this.parent;
        // first may always set its image if the parent allows it; second may set its image only
        // while first has set no resource.
        return (requestCoordinator == null || requestCoordinator.canSetImage(this)) && (message.equals(this.first) || !this.first.isAnyResourceSet());
    }

    public void onRequestFailed(Message message) {
        // Failures of second are ignored. A failure of first is passed up to the parent, and then
        // second is cleared unless it has already completed.
        if (message.equals(this.second)) {
            return;
        }
        RequestCoordinator requestCoordinator = this.parent;
        if (requestCoordinator != null) {
            requestCoordinator.onRequestFailed(this);
        }
        if (this.second.isComplete()) {
            return;
        }
        this.second.clear();
    }

    public void setRequests(Message message, Message message2) {
        this.first = message;
        this.second = message2;
    }
}
