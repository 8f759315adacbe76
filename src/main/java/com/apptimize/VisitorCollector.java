package com.apptimize;

import java.util.List;
import java.util.Map;

/** {@link VariantRecorder} under the name {@link MetadataEvaluator} uses, with its setters under that file's names. */
class VisitorCollector extends VariantRecorder {
    VisitorCollector(Map<String, ExperimentValue> variantsByName, Map<String, Long> timestamps,
                     List<PathEntry> actions, TaskRunner context) {
        super(variantsByName, timestamps, actions, context);
    }

    void setBuilder(DefaultFilter filter) {
        setDefaultFilter(this, filter);
    }

    void setValueDeriver(RecordingSettings settings) {
        setConditionFilter(this, settings);
    }
}
