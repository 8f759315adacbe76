/*
 * Task that walks the cleanup tasks kept by its owner's owner and calls execute on each in the
 * list's iteration order, on the thread that runs this task.
 */
package com.apptimize;

import java.util.Iterator;

class PendingCallbacksRunner extends SdkTask {
    PendingCallbacksRunner(TrackerHost owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        boolean breakEarly = StoredEvent.breakEarly;
        Iterator iterator = owner.owner.cleanupTasks.iterator();

        while(iterator.hasNext()) {
            CleanupTask cleaner = (CleanupTask)iterator.next();
            cleaner.execute();
            if(breakEarly) {
                break;
            }
        }

    }

    final TrackerHost owner;
}
