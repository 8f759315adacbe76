package com.apptimize;

import android.app.Activity;

/**
 * Counts each time the app comes to the foreground.
 */
class Listener2 implements ActivityListener2 {
    final ClipboardTrigger trigger;

    private Listener2(ClipboardTrigger trigger) {
        this.trigger = trigger;
    }

    Listener2(ClipboardTrigger trigger, Object marker) {
        this(trigger);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trigger.addTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        trigger.addTimestamp(System.currentTimeMillis());
    }
}
