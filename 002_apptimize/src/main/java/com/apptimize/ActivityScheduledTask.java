package com.apptimize;

import android.app.Activity;

/**
 * Runs a task as an event of the current activity.
 */
class ActivityScheduledTask extends PendingEvent {
    final ActivityTaskRunner runner;
    final Task2 task;

    ActivityScheduledTask(ActivityTaskRunner runner, Task2 task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    protected void onActivity(Activity activity) {
        task.run();
    }
}
