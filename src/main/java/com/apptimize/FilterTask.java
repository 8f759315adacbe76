package com.apptimize;

import java.util.Set;

class FilterTask extends SdkTask {
    final EventQueue queue;
    final Set<EventData> categories;

    FilterTask(EventQueue queue, Set<EventData> categories) {
        this.queue = queue;
        this.categories = categories;
    }

    @Override
    public void run() {
        queue.dropEvents(categories);
    }
}
