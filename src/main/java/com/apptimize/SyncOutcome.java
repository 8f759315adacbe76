package com.apptimize;

/**
 * What a {@link MetadataEvaluator} request produced: the new results and the state they were evaluated in.
 */
class SyncOutcome {
    final MetadataEvaluator owner;
    final ResultsSnapshot results;
    final ExperimentState state;

    SyncOutcome(MetadataEvaluator owner, ResultsSnapshot config, ExperimentState state) {
        this.owner = owner;
        this.results = config;
        this.state = state;
    }
}
