package com.apptimize;

class SchedulerTask extends Task2 {
    final Task2 task;
    final ActivityTaskRunner outer;

    SchedulerTask(ActivityTaskRunner outer, Task2 task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityTaskRunner.logTag, new ThreadTrackingRunnable(this));
    }


}
