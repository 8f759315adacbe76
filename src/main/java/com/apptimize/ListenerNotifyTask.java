package com.apptimize;

class ListenerNotifyTask extends SdkTask {
    final ApplyViewsTask applyTask;

    ListenerNotifyTask(ApplyViewsTask applyTask) {
        this.applyTask = applyTask;
    }

    @Override
    public void run() {
        boolean flow = ViewTracker.debugMode;
        for (ViewExperiment tracker : applyTask.outer.getAllTrackers()) {
            tracker.updateRegistry(applyTask.outer.changeSet);

            if (flow) {
                break;
            }
        }
    }
}
