/*
 * Posts the wrapped task to TaskExecutor under the runner's log tag. The task is wrapped in a
 * SchedulerTask and then a ThreadTrackingRunnable, so the runner records which thread executes it.
 */
package com.apptimize;

class ThreadTrackingDispatch extends SdkTask {
    final ActivityTaskRunner scheduler;
    final SdkTask runnable;

    ThreadTrackingDispatch(ActivityTaskRunner scheduler, SdkTask runnable) {
        this.scheduler = scheduler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityTaskRunner.logTag, new ThreadTrackingRunnable(new SchedulerTask(scheduler, runnable)));
    }
}
