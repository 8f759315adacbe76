package com.apptimize;

import java.util.Map;

// The feature flags that targeting sees (EvalContext) and that FeatureEnabledLookup reads; SnapshotManager keeps
// them in step with the metadata it processes (ContextTracker).
interface FeatureFlags extends ContextTracker {
    Map<String, Boolean> getFlags();

    /** The flag states, as ChecksumSupplier sums them. */
    default Map<String, Boolean> getEntries() {
        return getFlags();
    }
}
