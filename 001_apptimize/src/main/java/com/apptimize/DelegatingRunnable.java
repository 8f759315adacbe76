package com.apptimize;

class DelegatingRunnable extends Task2 {
    final ActivityTaskRunner scheduler;
    final Task2 runnable;

    DelegatingRunnable(ActivityTaskRunner scheduler, Task2 runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        scheduler.scheduleNow(runnable);
    }
}
