package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs tasks so that a failing task is logged under its caller's tag instead of ending the thread that runs it. */
public class TaskExecutor {

    public static void execute(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            ApptimizeLog.logError(tag, String.valueOf(t), t);
        }
    }

    public static void dispatch(Executor executor, final Runnable task, final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(tag, task);
            }
        });
    }

    public static ThreadPoolExecutor newThreadPool(String name, ThreadFactory threadFactory, BaseValueFetcher<ThreadPoolExecutor> source) {
        ThreadPoolExecutor executor = source.fetch();
        if (threadFactory != null) {
            executor.setThreadFactory(threadFactory);
        }
        return executor;
    }
}
