/*
 * Wraps a task so that each run first records the clock's monotonic time as the periodic task's
 * start time, under that task's lock, and then runs the wrapped task.
 */
package com.apptimize;

class ClockUpdateRunnable extends SdkTask {
    final Clock clock;
    final SdkTask task;
    final PeriodicTask outer;

    ClockUpdateRunnable(PeriodicTask outer, Clock clock, SdkTask task) {
        this.outer = outer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized(outer) {
            outer.startTime = clock.monotonicTime();
        }

        task.run();
    }
}
