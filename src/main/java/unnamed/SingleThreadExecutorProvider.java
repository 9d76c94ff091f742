/*
 * Factory singleton; each get call wraps a new single-thread executor in a LoggingExecutor.
 * Callers that need one shared thread must keep the result.
 */
package unnamed;

import java.util.concurrent.Executors;

public final class SingleThreadExecutorProvider implements Factory{
    private static final SingleThreadExecutorProvider INSTANCE = new SingleThreadExecutorProvider();

    public static SingleThreadExecutorProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        // A new executor and thread pool is created on every call, not reused.
        LoggingExecutor result = new LoggingExecutor(Executors.newSingleThreadExecutor());
        Preconditions.checkNotNull(result,"Cannot return null from a non-@Nullable @Provides method");
        return result;
    }
}
