package com.apptimize;

/**
 * What an {@link EventProcessor} request produced: the new results and the state they were evaluated in.
 */
class SyncOutcome {
    final EventProcessor owner;
    final ResultsSnapshot results;
    final ExperimentState state;

    SyncOutcome(EventProcessor owner, ResultsSnapshot config, ExperimentState state) {
        this.owner = owner;
        this.results = config;
        this.state = state;
    }
}
