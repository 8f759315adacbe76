package com.apptimize;

class ThreadTrackingDispatch extends Task2 {
    final Scheduler scheduler;
    final Task2 runnable;

    ThreadTrackingDispatch(Scheduler scheduler, Task2 runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.execute(Scheduler.TAG, new ThreadTrackingRunnable(this));
    }
}
