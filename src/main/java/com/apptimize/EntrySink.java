package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sink of {@link SnapshotManager}'s pipeline: enrolls the user in each variant it is handed while the gate lets
 * the variant's rule node through, one variant of each experiment (see {@link FirstVariantFilter}). For each variant it
 * notes the id, keeps the variant's stored results (or opens new ones), and records the values and paths it sets.
 */
class EntrySink extends AcceptAllVisitor {

    private final Map<Long, VariantResults> previousResults;
    private final Map<Long, VariantResults> results;
    private final Set<Long> enrolledIds;
    private final Map<String, ExperimentValue> valuesByName;
    private final Map<String, Long> variantIds;
    private final List<PathEntry> pathEntries;
    private final TaskRunner taskRunner;
    private FirstVariantFilter keyFilter;
    private EventCaptureFilter gateFilter;
    private TestVariant current;

    public EntrySink(Map<Long, VariantResults> previousResults, Map<Long, VariantResults> results, Set<Long> enrolledIds,
                     Map<String, ExperimentValue> valuesByName, Map<String, Long> variantIds,
                     List<PathEntry> pathEntries, TaskRunner taskRunner) {
        this.previousResults = previousResults;
        this.results = results;
        this.enrolledIds = enrolledIds;
        this.valuesByName = valuesByName;
        this.variantIds = variantIds;
        this.pathEntries = pathEntries;
        this.taskRunner = taskRunner;
    }

    @Override
    public boolean accept(TestVariant variant) {
        current = null;
        if (!gateFilter.isEnabled() || !keyFilter.isFirst()) {
            return true;
        }
        current = variant;
        keyFilter.take(variant);
        enrolledIds.add(variant.getVariantId());
        final VariantResults previous = previousResults.get(variant.getId());
        results.put(variant.getId(),
                previous == null ? VariantResults.from(variant) : VariantResults.merge(variant, previous));
        return true;
    }

    @Override
    public boolean accept(VariantItem item) {
        if (current == null) {
            return true;
        }
        if (item instanceof ExperimentValue) {
            final ExperimentValue value = (ExperimentValue) item;
            valuesByName.put(value.getName(), value);
            variantIds.put(value.getName(), current.getVariantId());
        }
        if (item instanceof PathItem) {
            pathEntries.add(((PathItem) item).getEntry());
        }
        return true;
    }

    static FirstVariantFilter setKeyFilter(EntrySink sink, FirstVariantFilter keyFilter) {
        sink.keyFilter = keyFilter;
        return keyFilter;
    }

    static EventCaptureFilter setGateFilter(EntrySink sink, EventCaptureFilter gateFilter) {
        sink.gateFilter = gateFilter;
        return gateFilter;
    }
}
