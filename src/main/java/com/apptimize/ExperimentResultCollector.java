package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** {@link EntrySink} under the name {@link MetadataEvaluator} uses, with its setters under that file's names. */
class ExperimentResultCollector extends EntrySink {
    ExperimentResultCollector(Map<Long, VariantResults> previousResults, Map<Long, VariantResults> results,
                              Set<Long> enrolledIds, Map<String, ExperimentValue> valuesByName,
                              Map<String, Long> variantIds, List<PathEntry> pathEntries, TaskRunner config) {
        super(previousResults, results, enrolledIds, valuesByName, variantIds, pathEntries, config);
    }

    void setBroadcaster(FirstVariantFilter keyFilter) {
        setKeyFilter(this, keyFilter);
    }

    void setGateFilter(EventCaptureFilter gateFilter) {
        setGateFilter(this, gateFilter);
    }
}
