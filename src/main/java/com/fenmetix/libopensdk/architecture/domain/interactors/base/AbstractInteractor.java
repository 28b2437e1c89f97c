/*
 * Base of the interactors: a subclass puts its work in run(), and execute() hands the whole
 * interactor to the given Executor, which picks the thread.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

/**
 * Base interactor: execute() hands run() to the background executor.
 */
public abstract class AbstractInteractor implements Interactor {
    protected Executor mThreadExecutor;
    /**
     * Stored for subclasses; nothing here posts to it.
     */
    protected MainThread mMainThread;

    public AbstractInteractor(Executor threadExecutor, MainThread mainThread) {
        mThreadExecutor = threadExecutor;
        mMainThread = mainThread;
    }

    public abstract void run();

    @Override
    public void execute() {
        mThreadExecutor.execute(this);
    }
}
