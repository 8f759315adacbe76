package com.apptimize;

import java.util.Set;

/**
 * The context a {@link MetadataEvaluator} evaluated metadata in: the metadata ({@link #getValue()}), the versions it
 * came with, the ids asked for and whether it ran in QA mode. As a {@link ConfigTree} it heads the state built.
 */
class EvaluatedContext extends ConfigTree {
    private final String appVersion;
    private final String resultsVersion;
    private final Set<Long> enrollmentIds;
    private final boolean inQaMode;

    EvaluatedContext(String deviceId, String appVersion, String resultsVersion, String label, Experiment value,
             Set<Long> enrollmentIds, Set<Long> conditionIds, long timestamp, boolean inQaMode) {
        super(deviceId, appVersion, resultsVersion, timestamp, (MetadataRoot) value, conditionIds, label, false);
        this.appVersion = appVersion;
        this.resultsVersion = resultsVersion;
        this.enrollmentIds = enrollmentIds;
        this.inQaMode = inQaMode;
    }

    Value getValue() {
        return (Value) getConfig();
    }

    String getAppVersion() {
        return appVersion;
    }

    String getResultsVersion() {
        return resultsVersion;
    }

    Set<Long> getEnrollmentIds() {
        return enrollmentIds;
    }

    Set<Long> getConditionIds() {
        return getActiveTestIds();
    }

    Boolean isInQaMode() {
        return inQaMode;
    }
}
