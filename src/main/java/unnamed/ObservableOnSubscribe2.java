/*
 * Interface for ObservableFactory work: subscribe may throw, and the Emitter receives each value
 * and a completion signal.
 */
package unnamed;

/**
 * The work of an ObservableFactory: it hands its results to the emitter.
 */
public interface ObservableOnSubscribe2<T> {
    void subscribe(Emitter<T> emitter) throws Exception;

    interface Emitter<T> {
        void onNext(T value);

        void onComplete();
    }
}
