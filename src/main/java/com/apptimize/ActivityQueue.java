/*
 * Holds a FIFO of pending events that only the currently registered activity may drain; every
 * method is synchronized on the instance, so the activity and the queue change together.
 */
package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityQueue {
    private final Queue<PendingEvent> pendingEvents;
    private Activity currentActivity;
    final ActivityTaskRunner outer;

    private ActivityQueue(ActivityTaskRunner outer) {
        this.outer = outer;
        this.pendingEvents = new LinkedList();
    }

    public synchronized void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public synchronized void clearActivity(Activity activity) {
        // Compared by reference, so a late clear from an older activity leaves a newer one in
        // place.
        if(activity == this.currentActivity) {
            this.currentActivity = null;
        }

    }

    public synchronized void enqueue(PendingEvent event) {
        this.pendingEvents.add(event);
    }

    public synchronized PendingEvent poll(Activity activity) {
        // A different activity or an empty queue yields null, and the events stay queued for the
        // current activity.
        return activity != this.currentActivity?null:(this.pendingEvents.isEmpty()?null:this.pendingEvents.remove());
    }

    public synchronized Activity getActivity() {
        return this.currentActivity;
    }

    ActivityQueue(ActivityTaskRunner outer, SchedulerTask marker) {
        this(outer);
    }
}
