// Stand-in for the host shell's BrowserExecutorSupplier.
package com.tencent.common.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class BrowserExecutorSupplier {
    /**
     * An executor that posts each task to the main looper.
     */
    public static Executor forMainThreadTasks() {
        return new Executor() {
            @Override
            public void execute(Runnable task) {
                new Handler(Looper.getMainLooper()).post(task);
            }
        };
    }
}
