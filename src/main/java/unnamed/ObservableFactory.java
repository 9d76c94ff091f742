/*
 * Stores the work in create, and subscribeOn and observeOn replace the two executors; both run
 * tasks inline until set. subscribe runs the work once per call. Each emitted value becomes a
 * separate task on the observe executor, and onComplete is ignored.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs a piece of work on one executor and hands each value it emits to a consumer on another:
 * create(work).subscribeOn(io).observeOn(main).subscribe(consumer). An exception thrown by the
 * work goes to the error consumer, if one is given.
 */
public class ObservableFactory<T> {
    private final ObservableOnSubscribe2<T> source;
    /**
     * Runs on the calling thread, so without subscribeOn, subscribe blocks until the work
     * finishes.
     */
    private Executor subscribeExecutor = Runnable::run;
    private Executor observeExecutor = Runnable::run;

    private ObservableFactory(ObservableOnSubscribe2<T> source) {
        this.source = source;
    }

    public static <T> ObservableFactory<T> create(ObservableOnSubscribe2<T> source) {
        return new ObservableFactory<>(source);
    }

    /**
     * Mutates and returns this same instance, so a later setting overrides an earlier one for
     * every later subscribe.
     */
    public ObservableFactory<T> subscribeOn(Executor executor) {
        subscribeExecutor = executor;
        return this;
    }

    public ObservableFactory<T> observeOn(Executor executor) {
        observeExecutor = executor;
        return this;
    }

    public void subscribe(ResultConsumer<T> onNext) {
        subscribe(onNext, null);
    }

    public void subscribe(ResultConsumer<T> onNext, ResultConsumer<Throwable> onError) {
        subscribeExecutor.execute(() -> {
            try {
                source.subscribe(new ObservableOnSubscribe2.Emitter<T>() {
                    @Override
                    public void onNext(T value) {
                        // The value is captured per call, so each emission keeps its own value
                        // even when the consumer runs later on another thread.
                        observeExecutor.execute(() -> onNext.accept(value));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (Throwable e) {
                // Catches any Throwable from the work. An exception thrown by onNext is caught
                // here only when the observe executor runs inline.
                if (onError != null) {
                    observeExecutor.execute(() -> onError.accept(e));
                } else {
                    // With no error consumer, a failure is logged on the work's thread.
                    AppUtils.logException(e);
                }
            }
        });
    }
}
