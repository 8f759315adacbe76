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

    public PeriodicTask newDelayedJob(Task2 flags, Long delay)
    {
        return new PeriodicTask(ExecutorHolder.scheduler, flags, delay, new Clock());
    }

    public ScheduledTask newJob(Task2 flags)
    {
        return new ScheduledTask(ExecutorHolder.scheduler, flags);
    }

    public void submitTask(ExecutorService executor, Task2 flags)
    {
        executor.submit(flags);
    }
}
