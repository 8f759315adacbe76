/*
 * Runs each visited variant through a ConditionFilter and an ExperimentIdFilter and adds the keys
 * that pass to a set. Both filters must be set through the static helpers before accept runs, or
 * the first call fails on a null filter.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * A visitor that collects the keys of the variants it visits.
 */
class TrackingVisitor extends AcceptAllVisitor {

    /**
     * A set, so a key reached through several variants is kept once.
     */
    private final Set<String> trackedKeys = new HashSet<>();
    private ConditionFilter conditionFilter;
    private ExperimentIdFilter idFilter;

    public TrackingVisitor() {
    }

    @Override
    public boolean accept(TestVariant variant) {
        // With an active filter that is not recording, nothing is added. If it is recording, the
        // key is added, and a nonzero debugFlag still falls through to the id-filter check. Every
        // path returns true.
        if (conditionFilter.isActive()) {
            if (!conditionFilter.isRecording()) {
                return true;
            }
            trackedKeys.add(variant.getKey());

            int debugFlag = BuildFlags.debugFlag;

            if (debugFlag == 0) {
                return true;
            }
        }

        if (!idFilter.isEnabled()) {
            trackedKeys.add(variant.getKey());
        }
        return true;

    }

    static ConditionFilter setConditionFilter(TrackingVisitor visitor, ConditionFilter conditionFilter) {
        visitor.conditionFilter = conditionFilter;
        return conditionFilter;
    }

    static ExperimentIdFilter setIdFilter(TrackingVisitor visitor, ExperimentIdFilter idFilter) {
        visitor.idFilter = idFilter;
        return idFilter;
    }

    /**
     * Returns the live set, not a copy.
     */
    static Set<String> getTrackedKeys(TrackingVisitor visitor) {
        return visitor.trackedKeys;
    }

}
