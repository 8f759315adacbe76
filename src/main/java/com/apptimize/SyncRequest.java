package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * One queued evaluation request of a {@link MetadataEvaluator}: what to evaluate (the metadata and the state it
 * starts from) and how. Requests queued close together are merged into one before they run.
 */
class SyncRequest {
    final MetadataEvaluator owner;
    final RequestType type;
    final Integer id;
    final Experiment experiment;
    final boolean inQaMode;
    final String appVersion;
    final String resultsVersion;
    final boolean forceJsonParse;
    final ResultsSnapshot results;
    final Set<Long> enrollmentIds;
    final Set<Long> conditionIds;
    final boolean postData;
    final EvalContext codeFuncResults;
    final String eventName;
    final Map<Integer, Integer> previousEventCounts;
    /** When the request was made ({@link System#nanoTime()}). */
    final long timestamp = System.nanoTime();

    SyncRequest(MetadataEvaluator owner, RequestType type, Integer id, Experiment experiment, boolean inQaMode,
                String appVersion, String resultsVersion, boolean forceJsonParse, ResultsSnapshot results,
                Set<Long> enrollmentIds, Set<Long> conditionIds, boolean postData, EvalContext codeFuncResults,
                String eventName, Map<Integer, Integer> previousEventCounts) {
        this.owner = owner;
        this.type = type;
        this.id = id;
        this.experiment = experiment;
        this.inQaMode = inQaMode;
        this.appVersion = appVersion;
        this.resultsVersion = resultsVersion;
        this.forceJsonParse = forceJsonParse;
        this.results = results;
        this.enrollmentIds = enrollmentIds;
        this.conditionIds = conditionIds;
        this.postData = postData;
        this.codeFuncResults = codeFuncResults;
        this.eventName = eventName;
        this.previousEventCounts = previousEventCounts;
    }

    /** The empty request that the first queued request is merged into. */
    SyncRequest(MetadataEvaluator owner) {
        this(owner, null, null, null, false, null, null, false, null, null, null, false, null, null, null);
    }
}
