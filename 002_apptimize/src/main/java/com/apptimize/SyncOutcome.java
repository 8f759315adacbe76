package com.apptimize;

/**
 * What an {@link EventProcessor} request produced: the new results and the state they were evaluated in.
 */
class SyncOutcome {
    final EventProcessor owner;
    final ConfigSnapshot2 config;
    final ExperimentState state;

    SyncOutcome(EventProcessor owner, ConfigSnapshot2 config, ExperimentState state) {
        this.owner = owner;
        this.config = config;
        this.state = state;
    }
}
