/*
 * A lazily created singleton that queues runnables on the main looper through a single Handler.
 */
package com.fenmetix.libopensdk.architecture.threading;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;

/**
 * Posts runnables to the main looper.
 */
public class MainThreadImpl implements MainThread {
    private static MainThreadImpl sMainThread;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private MainThreadImpl() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized MainThreadImpl getInstance() {
        if (sMainThread == null) {
            sMainThread = new MainThreadImpl();
        }
        return sMainThread;
    }

    @Override
    public void post(Runnable runnable) {
        // Queues the runnable; it runs later, even when post is called on the main thread.
        mHandler.post(runnable);
    }
}
