/*
 * Base class for the editor's background tasks, adding a factory for the thread pools the tasks
 * run on.
 */
package com.jalralin.collagemaker.photoproc.graphicsitems;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task of the editor: the framework's AsyncTask, plus the executors the tasks are
 * queued on.
 */
public abstract class AsyncLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * An executor that runs at most the given number of tasks at a time, in order.
     */
    public static ExecutorService createExecutor(int threads) {
        // threads must be at least 1, or newFixedThreadPool throws; the threads stay alive until
        // the pool is shut down.
        return Executors.newFixedThreadPool(threads);
    }
}
