package com.apptimize;

import android.app.Activity;

/**
 * An event that runs in the context of the current activity (see ActivityTaskRunner.dispatch).
 */
abstract class PendingEvent {
    PendingEvent() {
    }

    PendingEvent(Object marker) {
        this();
    }

    protected abstract void onActivity(Activity activity);
}
