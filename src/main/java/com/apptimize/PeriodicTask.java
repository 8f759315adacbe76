package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This class runs the provided update task at regular intervals. All operations in this
 * class are synchronized on the current object because it will be accessed from different threads.
 */
public class PeriodicTask {
    /**
     * Executor used to schedule and reschedule the task.
     */
    final private ScheduledExecutorService executor;

    /**
     * The update to be run at regular intervals, and its desired interval.
     */
    final private SdkTask task;
    private long intervalMillis;

    /**
     * When set, the next scheduling of the task starts without delay.
     */
    private boolean resetPending;

    private boolean paused = true;
    private boolean stopped;

    /**
     * The scheduled future that will be cancelled and recreated to allow the task to
     * be rescheduled.
     */
    private ScheduledFuture<?> future;

    private final Clock clock;

    /**
     * The time from which elapsed() is measured.
     */
    long startTime;

    PeriodicTask(ScheduledExecutorService executor, SdkTask job, Long lastTime, Clock clock) {
        this.clock = clock;
        this.task = new ClockUpdateRunnable(this, clock, job);
        this.executor = executor;
        this.startTime = lastTime != null ? clock.fromTimestamp(lastTime) : clock.monotonicTime();
    }

    public synchronized long computeDelay(Long requestedDelay) {
        /*
         * Without a requested delay, the delay is what remains of the interval since startTime.
         * The result is kept between zero and the interval.
         */
        long delay;

        if (requestedDelay == null) {
            delay = intervalMillis - elapsed();

        } else {
            delay = requestedDelay;
        }

        if (delay < 0) {
            delay = 0;
        }

        if (delay > intervalMillis) {
            delay = intervalMillis;
        }

        return delay;
    }

    public synchronized long elapsed() {
        return clock.monotonicTime() - startTime;
    }

    public synchronized boolean isActive() {
        return !paused && !stopped;
    }

    public synchronized void stop() {
        if (stopped) {
            // value indicates that the task has already stopped, nothing more to do
            return;
        }

        this.cancelScheduled();
        this.stopped = true;
    }

    public synchronized void startIfIdle() {
        if (stopped || !paused) {
            // value indicates that the task has already started, nothing more to do
            return;
        }

        this.cancelScheduled();
        this.scheduleNext(null);
        this.paused = false;
    }

    public synchronized void resume() {
        if (stopped || !paused) {
            // the task is stopped or already running, nothing more to do
            return;
        }

        // Clear the paused field first so that restart() schedules the task.
        this.paused = false;
        this.restart();
    }

    public synchronized void restart() {
        if (stopped) {
            // value indicates new tasks will not be scheduled, nothing more to do
            return;
        }

        this.resetPending = true;

        if (paused) {
            // Task is paused, don't schedule anything until the scheduling has resumed
            return;
        }

        this.cancelScheduled();
        this.scheduleNext(null);
    }

    public synchronized void setInterval(long intervalMillis, boolean reset) {
        if (stopped) {
            // new tasks will not be scheduled, only nothing more to do
            return;
        }

        long oldInterval = this.intervalMillis;

        this.intervalMillis = intervalMillis;

        if (paused) {
            // Task is paused, don't schedule anything until the scheduling has resumed
            return;
        }

        if (reset) {
            this.restart();
            if (SdkState.instanceCount==0)return;
        }

        if (oldInterval == this.intervalMillis && future != null) {
            // value matches the current request, and task has been scheduled
            return;
        }

        this.cancelScheduled();
        this.scheduleNext(null);
    }

    private void cancelScheduled() {
        if(future!=null){
            future.cancel(false);
            future = null;
        }
    }

    private void scheduleNext(Long requestedDelay) {
        long delay;

        if (resetPending) {
            delay = 0;
            resetPending = false;
            if (SdkState.instanceCount != 0) {
                delay = computeDelay(requestedDelay);
            }

        } else {
            delay = computeDelay(requestedDelay);
        }
        future = executor.scheduleWithFixedDelay(task, delay, intervalMillis, TimeUnit.MILLISECONDS);
    }
}
