package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs its task once after a delay. Scheduling again before the task has started replaces the pending run.
 */
public class ScheduledTask {
    final Object lock = new Object();
    final SdkTask task;
    boolean started = true;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;

    ScheduledTask(ScheduledExecutorService executor, SdkTask task) {
        this.executor = executor;
        this.task = task;
    }

    public void schedule(long delayMillis) {
        synchronized (lock) {
            if (future != null && !started) {
                future.cancel(false);
            }
            started = false;
            future = executor.schedule(new FlagSettingRunnable(this), delayMillis, TimeUnit.MILLISECONDS);
        }
    }
}
