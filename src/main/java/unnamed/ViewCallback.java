package unnamed;

/**
 * Told when a sync starts and when it finishes.
 */
public interface ViewCallback extends TypedMarker<ViewHost> {
    void onSyncStarted();
    void onSyncFinished();
}
