package com.apptimize;

class ListenerNotifyTask extends SdkTask {
    final ApplyViewsTask hub;

    ListenerNotifyTask(ApplyViewsTask hub) {
        this.hub = hub;
    }

    @Override
    public void run() {
        boolean flow = ViewTracker.debugMode;
        for (ViewExperiment tracker : hub.outer.getAllTrackers()) {
            tracker.updateRegistry(hub.outer.timer);

            if (flow) {
                break;
            }
        }
    }
}
