package com.apptimize;

import java.util.Map;
import java.util.Set;

/** The stored groups a {@link MetadataEvaluator} evaluates metadata with: the {@link StatsView} of its source. */
class StorageProvider extends StatsView {
    StorageProvider(StatsSource source) {
        super(source);
    }

    Map<String, Set<String>> getStoredValues() {
        return getStats();
    }
}
