/*
 * Produces timers and scheduled tasks that share the ExecutorHolder scheduler and a replaceable
 * Clock. Time reads and setClock synchronize on the factory. createTask hands over the clock
 * current at the time of the call, so a later setClock does not reach tasks already created.
 */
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

    public PeriodicTask createTask(SdkTask task, final Long lastTime) {
        return new PeriodicTask(ExecutorHolder.scheduler, task, lastTime, clock);
    }

    public ScheduledTask createWorker(SdkTask task) {
        return new ScheduledTask(ExecutorHolder.scheduler, task);
    }

    public void execute(ExecutorService executor, SdkTask task) {
        executor.submit(task);
    }
}
