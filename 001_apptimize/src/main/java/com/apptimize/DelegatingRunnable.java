package com.apptimize;

class DelegatingRunnable extends Task2 {
    final Scheduler scheduler;
    final Task2 runnable;

    DelegatingRunnable(Scheduler scheduler, Task2 runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        scheduler.execute(runnable);
    }
}
