package com.apptimize;

import android.app.Activity;

/**
 * Replays the creation, start and resume of an activity that was already running when the lifecycle manager was made.
 */
class ReplayActivityStartTask extends SdkTask {
    final LifecycleManager manager;
    final LifecycleForwarder forwarder;
    final Activity activity;

    ReplayActivityStartTask(LifecycleManager manager, LifecycleForwarder forwarder, Activity activity) {
        this.manager = manager;
        this.forwarder = forwarder;
        this.activity = activity;
    }

    @Override
    public void run() {
        forwarder.onActivityCreated(activity, null);
        forwarder.onActivityStarted(activity);
        forwarder.onActivityResumed(activity);
    }
}
