/*
 * Marks the scheduled task as started while holding its lock, then runs the inner task after the
 * lock is released, so the task body does not hold that lock.
 */
package com.apptimize;

class FlagSettingRunnable extends SdkTask {
    final ScheduledTask scheduledTask;

    FlagSettingRunnable(ScheduledTask scheduledTask) {
        this.scheduledTask = scheduledTask;
    }

    @Override
    public void run() {
        synchronized (scheduledTask.lock) {
            scheduledTask.started = true;
        }

        scheduledTask.task.run();
    }
}
