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

    public DelayedJob newDelayedJob(Task2 flags, Long delay)
    {
        return new DelayedJob(ExecutorHolder.executor, flags, delay);
    }

    public Scheduler2 newJob(Task2 flags)
    {
        return new Scheduler2(ExecutorHolder.executor, flags);
    }

    public void submitTask(ExecutorService executor, Task2 flags)
    {
        executor.submit(flags);
    }
}
