/*
 * Forwards each activity delivered to this pending event straight to the wrapped watcher's
 * handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityCallback extends PendingEvent {
    ActivityCallback(ActivityWatcher watcher) {
        super(null);
        this.watcher = watcher;
    }

    @Override protected void onActivity(Activity activity) {
        watcher.handleActivity(activity);
    }

    final ActivityWatcher watcher;
}
