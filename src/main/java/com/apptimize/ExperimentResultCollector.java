/*
 * Builds the EntrySink that MetadataEvaluator fills, handing every map, set and list straight to
 * the parent, and lets its key and gate filters be set on the instance.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** {@link EntrySink} as {@link MetadataEvaluator} builds it, with instance setters for its filters. */
class ExperimentResultCollector extends EntrySink {
    ExperimentResultCollector(Map<Long, VariantResults> previousResults, Map<Long, VariantResults> results,
                              Set<Long> enrolledIds, Map<String, ExperimentValue> valuesByName,
                              Map<String, Long> variantIds, List<PathEntry> pathEntries, TaskRunner config) {
        super(previousResults, results, enrolledIds, valuesByName, variantIds, pathEntries, config);
    }

    /**
     * Passes this collector as the target of the inherited two-argument setter; setGateFilter
     * below works the same way.
     */
    void setKeyFilter(FirstVariantFilter keyFilter) {
        setKeyFilter(this, keyFilter);
    }

    void setGateFilter(EventCaptureFilter gateFilter) {
        setGateFilter(this, gateFilter);
    }
}
