package com.apptimize;

class ThreadTrackingDispatch extends Task2 {
    final ActivityTaskRunner scheduler;
    final Task2 runnable;

    ThreadTrackingDispatch(ActivityTaskRunner scheduler, Task2 runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityTaskRunner.logTag, new ThreadTrackingRunnable(new SchedulerTask(scheduler, runnable)));
    }
}
