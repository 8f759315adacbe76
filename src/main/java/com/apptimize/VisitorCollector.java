package com.apptimize;

import java.util.List;
import java.util.Map;

/** {@link VariantRecorder} as {@link MetadataEvaluator} builds it, with instance setters for its filters. */
class VisitorCollector extends VariantRecorder {
    VisitorCollector(Map<String, ExperimentValue> variantsByName, Map<String, Long> timestamps,
                     List<PathEntry> actions, TaskRunner context) {
        super(variantsByName, timestamps, actions, context);
    }

    void setDefaultFilter(DefaultFilter filter) {
        setDefaultFilter(this, filter);
    }

    void setConditionFilter(RecordingSettings settings) {
        setConditionFilter(this, settings);
    }
}
