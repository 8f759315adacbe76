package com.apptimize;

import java.util.Map;

// The feature flags that targeting sees (EvalContext) and that FeatureEnabledLookup reads.
interface FeatureFlags {
    Map<String, Boolean> getFlags();
}
