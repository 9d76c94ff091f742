/*
 * Creates named threads for an executor. Each Runnable is wrapped in a Task, which runs it from
 * onRun, before the default factory builds the thread. The thread is then named prefix + counter.
 * The counter is passed in, so several factories may share one numbering.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

class NamedThreadFactory implements ThreadFactory {
    final String namePrefix;
    final AtomicLong threadCounter;

    NamedThreadFactory(String prefix, AtomicLong count) {
        this.namePrefix = prefix;
        this.threadCounter = count;
    }

    public Thread newThread(final Runnable runnable) {
        Thread newThread = Executors.defaultThreadFactory().newThread(new Task() {
            @Override
            public void onRun() {
                runnable.run();
            }
        });
        // getAndIncrement gives each thread a distinct number even under concurrent calls; for
        // example, prefix "io-" with the counter at 3 gives "io-3".
        newThread.setName(this.namePrefix + this.threadCounter.getAndIncrement());
        return newThread;
    }
}
