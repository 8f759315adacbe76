/*
 * Wraps a CachedState built for a MetadataEvaluator request, handing every field unchanged to the
 * parent, and adds a one-line summary of it.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The state a {@link MetadataEvaluator} request produced: a {@link CachedState} headed by its {@link EvaluatedContext}. */
class ExperimentState extends CachedState {
    ExperimentState(EvaluatedContext context, Map<String, ExperimentValue> experiments, Map<String, ExperimentValue> overrides,
                    Map<String, Long> timestamps, Set<Long> enrolledIds, Set<Long> excludedIds, Set<String> tags,
                    List<PathEntry> conditions, String uuid, boolean enabled, int revision) {
        super(context, experiments, overrides, timestamps, enrolledIds, excludedIds, tags, conditions, uuid, enabled,
                revision);
    }

    /**
     * Joins the revision, enrolled ids, excluded ids and tags, each read through CachedState's
     * getters, into one line; the collections print through their own toString.
     */
    String getSummary() {
        return "revision " + getRevision() + ", enrolled " + getEnrolledIds() + ", excluded " + getExcludedIds()
                + ", keys " + getTags();
    }
}
