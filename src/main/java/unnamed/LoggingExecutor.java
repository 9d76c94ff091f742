package unnamed;

import java.util.concurrent.Executor;

/**
 * Wraps another executor and logs any exception thrown by a task it runs.
 */
class LoggingExecutor implements Executor {

    private final Executor delegate;

    LoggingExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        // Each command is wrapped so that its failure is logged instead of reaching the delegate.
        delegate.execute(new LoggingRunnable(command));
    }

    static class LoggingRunnable implements Runnable {

        private final Runnable task;

        LoggingRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // Only Exception is caught; an Error still escapes to the delegate's thread.
                task.run();
            } catch (Exception e) {
                // Catch any runtime failure and log it.
                Logging.error("Executor", "Background execution failure.", e);
            }
        }
    }
}
