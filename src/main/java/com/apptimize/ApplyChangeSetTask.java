/*
 * Applies the outer object's change set to each view tree root that getAllTrackers returns.
 */
package com.apptimize;

class ApplyChangeSetTask extends SdkTask {
    final ApplyViewsTask applyTask;

    ApplyChangeSetTask(ApplyViewsTask applyTask) {
        this.applyTask = applyTask;
    }

    @Override
    public void run() {
        // Read once; while it is set only the first root gets the change set.
        boolean flow = ViewTracker.debugMode;
        for (ViewTreeRoot tracker : applyTask.outer.getAllTrackers()) {
            tracker.applyChangeSet(applyTask.outer.changeSet);

            if (flow) {
                break;
            }
        }
    }
}
