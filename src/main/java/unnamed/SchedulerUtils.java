/*
 * Hands back the shared ThreadPools.EXECUTOR for background work.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
 * Where background work of an ObservableFactory runs.
 */
public class SchedulerUtils {

    public static Executor io() {
        return ThreadPools.EXECUTOR;
    }
}
