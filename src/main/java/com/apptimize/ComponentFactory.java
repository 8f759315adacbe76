/*
 * Factory for timers, wall-clock time, scheduled jobs and executor submission, so callers get
 * these through one instance rather than building them directly.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class ComponentFactory
{
    public Timer newTimer()
    {
        return new Timer();
    }

    public long currentTime()
    {
        return System.currentTimeMillis();
    }

    public PeriodicTask newDelayedJob(SdkTask task, Long delay)
    {
        // Both job kinds run on the shared ExecutorHolder.scheduler.
        return new PeriodicTask(ExecutorHolder.scheduler, task, delay, new Clock());
    }

    public ScheduledTask newJob(SdkTask task)
    {
        return new ScheduledTask(ExecutorHolder.scheduler, task);
    }

    public void submitTask(ExecutorService executor, SdkTask task)
    {
        // The returned Future is dropped, so a task's result or thrown exception is not seen here.
        executor.submit(task);
    }
}
