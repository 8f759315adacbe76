/*
 * Tells the event queue to release its held events of the given categories when run.
 */
package com.apptimize;

import java.util.Set;

class ReleaseHeldEventsTask extends SdkTask {
    final EventQueue queue;
    final Set<EventCategory> categories;

    ReleaseHeldEventsTask(EventQueue queue, Set<EventCategory> categories) {
        this.queue = queue;
        this.categories = categories;
    }

    @Override
    public void run() {
        queue.releaseHeldEvents(categories);
    }
}
