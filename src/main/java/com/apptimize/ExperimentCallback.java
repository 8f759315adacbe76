package com.apptimize;

/**
 * After each change of the experiment store, rebuilds the view tracker's change set and applies it.
 */
class ExperimentCallback extends SdkTask {
    final ViewTracker outer;

    private ExperimentCallback(ViewTracker outer) {
        this.outer = outer;
    }

    ExperimentCallback(ViewTracker outer, SyntheticAccessMarker marker) {
        this(outer);
    }

    @Override
    public void run() {
        outer.requestRefresh(true);
    }
}
