package com.apptimize;

import android.app.Activity;

/**
 * Follows the app for the event pipeline (InitTask adds it to the app-state monitor): each time the app comes to the
 * front a StartSessionTask starts a new event session, and each trip to the background is recorded. Both run on the
 * worker thread, in order with the tracked events.
 */
class TaskOwner implements AppStateListener {

    @Override
    public void onAppStarted(Activity activity) {
        ThreadRunner.enqueue(new StartSessionTask(this));
    }

    @Override
    public void onAppStopped() {
        ThreadRunner.enqueue(new SdkTask() {
            @Override
            public void run() {
                Apptimize.experimentEngine.getEventLog().recordBackground();
            }
        });
    }
}
