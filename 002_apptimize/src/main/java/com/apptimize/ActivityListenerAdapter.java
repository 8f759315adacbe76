package com.apptimize;

import android.app.Activity;

class ActivityListenerAdapter extends PendingEvent {
    final ActivityChangeListener listener;

    ActivityListenerAdapter(ActivityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivity(Activity foreground) {
        listener.processActivity(foreground);
    }
}
