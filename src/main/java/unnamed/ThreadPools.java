/*
 * Holds static executors that are created when the class loads and never shut down here; execute
 * is a shortcut to the three-thread general pool, where tasks may run at the same time and in any
 * order.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's worker threads: a small pool for thumbnails and short jobs, one thread for store
 * catalogue work (so it runs in order), and a pool for downloads.
 */
public class ThreadPools {

    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    public static final ExecutorService background = Executors.newSingleThreadExecutor();
    public static final ExecutorService download = Executors.newFixedThreadPool(3);

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
