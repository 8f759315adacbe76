/*
 * Holds the engine, config, event name, parameter and direct flag given at construction, and
 * passes them unchanged to the engine's applyMetadataNow on whatever thread runs the task.
 */
package com.apptimize;

/**
 * Records an event on the engine's own executor (see {@link ExperimentEngine#recordEventAsync}).
 */
class ApplyMetadataTask extends SdkTask {
    final ExperimentEngine owner;
    final ExperimentConfig experimentConfig;
    final String eventName;
    final String param;
    final boolean direct;

    ApplyMetadataTask(ExperimentEngine owner, ExperimentConfig experimentConfig, String eventName, String param, boolean direct) {
        this.owner = owner;
        this.experimentConfig = experimentConfig;
        this.eventName = eventName;
        this.param = param;
        this.direct = direct;
    }

    @Override
    public void run() {
        owner.applyMetadataNow(experimentConfig, eventName, param, direct);
    }
}
