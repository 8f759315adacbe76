package com.apptimize;

import android.app.Activity;

/**
 * Runs a task as an event of the current activity.
 */
class ActivityScheduledTask extends PendingEvent {
    final ActivityTaskRunner runner;
    final SdkTask task;

    ActivityScheduledTask(ActivityTaskRunner runner, SdkTask task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    protected void onActivity(Activity activity) {
        task.run();
    }
}
