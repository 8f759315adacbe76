package com.apptimize;

class ClockUpdateRunnable extends Task2 {
    final Clock clock;
    final Task2 task;
    final PeriodicTask outer;

    ClockUpdateRunnable(PeriodicTask outer, Clock clock, Task2 task) {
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
