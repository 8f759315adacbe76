package com.apptimize;

import java.util.HashSet;
import java.util.Set;

/**
 * A visitor that collects the keys of the variants it visits.
 */
class TrackingVisitor extends AcceptAllVisitor {

    private final Set<String> trackedKeys = new HashSet<>();
    private ConditionFilter eventSource;
    private ExperimentIdFilter configStore;

    public TrackingVisitor() {
    }

    @Override
    public boolean accept(TestVariant variant) {
        if (eventSource.isActive()) {
            if (!eventSource.isRecording()) {
                return true;
            }
            trackedKeys.add(variant.getKey());

            int debugFlag = BuildFlags.debugFlag;

            if (debugFlag == 0) {
                return true;
            }
        }

        if (!configStore.isEnabled()) {
            trackedKeys.add(variant.getKey());
        }
        return true;

    }

    static ConditionFilter setEventSource(TrackingVisitor visitor, ConditionFilter eventSource) {
        visitor.eventSource = eventSource;
        return eventSource;
    }

    static ExperimentIdFilter setConfigStore(TrackingVisitor visitor, ExperimentIdFilter configStore) {
        visitor.configStore = configStore;
        return configStore;
    }

    static Set<String> getTrackedKeys(TrackingVisitor visitor) {
        return visitor.trackedKeys;
    }

}
