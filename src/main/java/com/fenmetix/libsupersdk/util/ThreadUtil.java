package com.fenmetix.libsupersdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.isdk.TaskHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    /**
     * Runs the task on the main thread: at once when called there, else posted to it.
     */
    public static void runOnUiThread(TaskHandler task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void runOnWorkerThread(TaskHandler task) {
        WORKER.execute(task);
    }
}
