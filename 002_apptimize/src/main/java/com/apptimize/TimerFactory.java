package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TimerFactory {

    private Clock clock = new Clock();

    synchronized public void setClock(Clock clock) {
        this.clock = clock;
    }

    public Timer newTimer() {
        return new Timer();
    }

    synchronized public long getMonotonicTime() {
        return clock.monotonicTime();
    }

    synchronized public long getWallTime() {
        return clock.wallTime();
    }

    public PeriodicTask createTask(Task2 impl, final Long delay) {
        return new PeriodicTask(ExecutorHolder.scheduler, impl, delay, clock);
    }

    public ScheduledTask createWorker(Task2 imple) {
        return new ScheduledTask(ExecutorHolder.scheduler, imple);
    }

    public void execute(ExecutorService executor, Task2 task) {
        executor.submit(task);
    }
}
