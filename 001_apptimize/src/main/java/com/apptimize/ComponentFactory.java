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

    public PeriodicTask newDelayedJob(Task2 task, Long delay)
    {
        return new PeriodicTask(ExecutorHolder.scheduler, task, delay, new Clock());
    }

    public ScheduledTask newJob(Task2 task)
    {
        return new ScheduledTask(ExecutorHolder.scheduler, task);
    }

    public void submitTask(ExecutorService executor, Task2 task)
    {
        executor.submit(task);
    }
}
