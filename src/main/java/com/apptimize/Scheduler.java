package com.apptimize;

import android.app.Activity;

/**
 * The view engine's task runner under the names {@link ActivityTracker} uses.
 */
public class Scheduler extends ActivityTaskRunner {
    public void checkThread() {
        checkStarted();
    }

    // Checked before the tracking is refreshed (ViewTracker.refreshAll checks the same).
    public void clear() {
        checkUiThread();
    }

    public void schedule(SdkTask task) {
        runGuarded(task);
    }

    public void enqueue(SdkTask task) {
        scheduleNow(task);
    }

    public void execute(PendingEvent task) {
        dispatch(task);
    }

    public void onActivityStarted(Activity activity) {
        onResume(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        onPause(activity);
    }
}
