package com.apptimize;

/**
 * The gate of {@link SnapshotManager}'s pipeline, as SnapshotManager wires it: the {@link EventCaptureFilter}, with
 * the event filter, the rules and the experiment ids it asks.
 */
class GateFilter extends EventCaptureFilter implements BooleanSource {

    @Override
    public boolean get() {
        return isEnabled();
    }

    static BucketSplitFilter setEventFilter(GateFilter gate, BucketSplitFilter eventFilter) {
        setDebugOverride(gate, eventFilter);
        return eventFilter;
    }

    static ConditionFilter setConditionFilter(GateFilter gate, ConditionFilter conditionFilter) {
        setRolloutPolicy(gate, conditionFilter);
        return conditionFilter;
    }

    static ExperimentIdFilter setIdFilter(GateFilter gate, ExperimentIdFilter idFilter) {
        setUserFilter(gate, idFilter);
        return idFilter;
    }
}
