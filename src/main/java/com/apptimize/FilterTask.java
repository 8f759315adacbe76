package com.apptimize;

import java.util.Set;

class FilterTask extends SdkTask {
    final EventQueue queue;
    final Set<EventCategory> categories;

    FilterTask(EventQueue queue, Set<EventCategory> categories) {
        this.queue = queue;
        this.categories = categories;
    }

    @Override
    public void run() {
        queue.dropEvents(categories);
    }
}
