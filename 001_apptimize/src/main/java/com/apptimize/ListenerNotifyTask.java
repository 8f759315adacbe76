package com.apptimize;

class ListenerNotifyTask extends Task2 {
    final ListenerHub hub;

    ListenerNotifyTask(ListenerHub hub) {
        this.hub = hub;
    }

    @Override
    public void run() {
        int flow = ActivityTracker.flowState;
        for (ViewExperiment tracker : hub.activityTracker.getAllTrackers()) {
            tracker.updateRegistry(hub.activityTracker.environment);

            if (flow != 0) {
                break;
            }
        }
    }
}
