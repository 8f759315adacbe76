/*
 * Task that, when run, submits a ThreadTrackingRunnable wrapping itself to TaskExecutor under the
 * runner's log tag, moving the work onto that executor.
 */
package com.apptimize;

class SchedulerTask extends SdkTask {
    final SdkTask task;
    final ActivityTaskRunner outer;

    SchedulerTask(ActivityTaskRunner outer, SdkTask task) {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        TaskExecutor.execute(ActivityTaskRunner.logTag, new ThreadTrackingRunnable(this));
    }


}
