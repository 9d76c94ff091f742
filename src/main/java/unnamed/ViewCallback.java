/*
 * View side told when a sync starts and when it finishes, typed to MainPresenter through
 * TypedMarker.
 */
package unnamed;

public interface ViewCallback extends TypedMarker<MainPresenter> {
    void onSyncStarted();
    void onSyncFinished();
}
