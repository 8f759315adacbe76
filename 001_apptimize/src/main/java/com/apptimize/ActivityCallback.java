package com.apptimize;

import android.app.Activity;

class ActivityCallback extends ActivityListener2 {
    ActivityCallback(ActivityWatcher watcher) {
        super(null);
        this.watcher = watcher;
    }

    @Override protected void onActivity(Activity activity) {
        watcher.handleActivity(activity);
    }

    final ActivityWatcher watcher;
}
