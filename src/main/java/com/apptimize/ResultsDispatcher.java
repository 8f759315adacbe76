/*
 * Reports new results to the observers of the notifier's manager, in iteration order. Each call
 * passes the notifier's new results and the manager's pending-changes flag.
 */
package com.apptimize;

import java.util.Iterator;

class ResultsDispatcher extends SdkTask {
    final ResultsNotifier notifier;

    ResultsDispatcher(ResultsNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        int mode = ControlFlags.mode;
        for (Iterator iterator = notifier.manager.observers.iterator(); iterator.hasNext();) {
            SnapshotListener observer = (SnapshotListener) iterator.next();
            // hasPendingChanges is queried again for each observer, so a state change made by one
            // observer is seen by those after it.
            observer.onResults(notifier.manager.hasPendingChanges(), notifier.newResults);

            if (mode != 0) {
                break;
            }
        }
    }
}
