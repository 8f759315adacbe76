/*
 * Adds the current wall-clock time to its trigger whenever an activity resumes or the app returns
 * to the foreground; going to the background records nothing.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Counts each time the app comes to the foreground.
 */
class ClipboardTriggerListener implements AppVisibilityListener {
    final ClipboardTrigger trigger;

    private ClipboardTriggerListener(ClipboardTrigger trigger) {
        this.trigger = trigger;
    }

    ClipboardTriggerListener(ClipboardTrigger trigger, Object marker) {
        this(trigger);
    }

    @Override
    public void onBackgrounded() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trigger.addTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onReturnedToForeground(Activity activity) {
        trigger.addTimestamp(System.currentTimeMillis());
    }
}
