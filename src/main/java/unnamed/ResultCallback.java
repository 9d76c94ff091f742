/*
 * Callback that is handed a prioritized event along with an error callback.
 */
package unnamed;

public interface ResultCallback<T> {
    void onResult(PrioritizedEvent<T> event, ErrorCallback error);
}
