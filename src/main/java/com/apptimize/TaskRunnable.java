package com.apptimize;

/**
 * Runs a task as a Runnable; with a manager, on the manager's executor thread and under its process lock.
 */
class TaskRunnable implements Runnable {
    final ApptimizeManager manager;
    final SdkTask task;

    TaskRunnable(SdkTask task) {
        this(null, task);
    }

    TaskRunnable(ApptimizeManager manager, SdkTask task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        if (manager == null) {
            task.run();
            return;
        }
        manager.ownerThreadId.set(Thread.currentThread().getId());
        manager.runGuarded(task);
    }
}
