package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The feature flag states a {@link MetadataEvaluator} evaluates metadata with (its {@link ContextTracker}): each
 * update tells the flag source which metadata is processed and in which context, then keeps the source's states.
 */
class StateHolder implements ContextTracker {
    final Map<String, Boolean> values = new HashMap<>();
    final FeatureFlags source;

    StateHolder(FeatureFlags source) {
        this.source = source;
    }

    synchronized void update(String key, EvalContext ctx) {
        source.track(key, ctx);
        values.clear();
        values.putAll(source.getFlags());
    }

    @Override
    public void track(String trackingInfo, EvalContext ctx) {
        update(trackingInfo, ctx);
    }

    @Override
    public synchronized Map<String, Boolean> getState() {
        return Collections.unmodifiableMap(new HashMap<>(values));
    }
}
