package com.apptimize;

import android.app.Activity;

class ActivityHookAdapter extends PendingEvent {
    final ActivityHook hook;

    ActivityHookAdapter(ActivityHook hook) {
        this.hook = hook;
    }

    @Override
    public void onActivity(Activity activity) {
        ActivityChangeListener.access$000(hook.listener, activity);
    }
}
