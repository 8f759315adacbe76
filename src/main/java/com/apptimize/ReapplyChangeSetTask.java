package com.apptimize;

/**
 * Applies the current change set to every tracked root again.
 */
class ReapplyChangeSetTask extends SdkTask {
    final ViewTracker outer;

    ReapplyChangeSetTask(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (ViewTreeRoot tracker : outer.getAllTrackers()) {
            tracker.applyChangeSet(outer.changeSet);
        }
    }
}
