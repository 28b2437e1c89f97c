/*
 * Holds one process-wide cached thread pool: post runs any runnable on it, and execute submits an
 * interactor's run().
 */
package com.fenmetix.libopensdk.architecture.domain.executor.impl;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.interactors.base.AbstractInteractor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide background thread pool.
 */
public class ThreadExecutor implements Executor {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ThreadExecutor sThreadExecutor = new ThreadExecutor();
    /**
     * A cached pool starts threads as needed and reuses idle ones, so interactors do not queue
     * behind each other.
     */
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

    private ThreadExecutor() {
    }

    public static ThreadExecutor getInstance() {
        return sThreadExecutor;
    }

    public void post(Runnable runnable) {
        mThreadPool.execute(runnable);
    }

    @Override
    public void execute(final AbstractInteractor interactor) {
        post(interactor::run);
    }
}
