package com.apptimize;

/**
 * Applies the current change set to every tracked root again.
 */
class UpdateScheduler extends SdkTask {
    final ViewTracker outer;

    UpdateScheduler(ViewTracker outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        for (ViewExperiment tracker : outer.getAllTrackers()) {
            tracker.updateRegistry(outer.changeSet);
        }
    }
}
