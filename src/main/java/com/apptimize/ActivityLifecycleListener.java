/*
 * Reacts to an activity event by first registering the activity with the shared ActivityWatcher
 * and then refreshing it; PendingEvent's constructor gets null.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener extends PendingEvent {

    final ActivityWatcher watcher;

    ActivityLifecycleListener(ActivityWatcher watcher) {
        super(null);
        this.watcher = watcher;
    }

    @Override
    protected void onActivity(Activity activity) {
        watcher.registerActivity(activity);
        watcher.refreshActivity(activity);
    }

}
