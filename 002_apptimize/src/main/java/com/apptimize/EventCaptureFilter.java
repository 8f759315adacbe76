package com.apptimize;

/**
 * The gate of {@link SnapshotManager}'s pipeline: whether the rule node being walked applies to the user. A node
 * applies when all of its conditions hold (a targeted experiment also needs its experiments enabled), or when one
 * of its activate conditions holds.
 */
class EventCaptureFilter extends ClassValueResolver<Source, Boolean> {
    private ConditionFilter rolloutPolicy;
    private ExperimentIdFilter userFilter;
    private EventFilter debugOverride;

    public EventCaptureFilter() {
        super(Source.class, true);
    }

    @Override
    protected Boolean isEnabledFor(Source source) {
        if (debugOverride.isSet() && source instanceof ExperimentConfig) {
            return debugOverride.getValue();
        }

        boolean enabled = getDefaultValue();
        enabled = rolloutPolicy.isRecording() && enabled;


        if (source instanceof TargetedExperiment) {
            enabled = userFilter.isEnabled() && enabled;
        }

        if (rolloutPolicy.isActive()) {
            enabled = true;
        }

        if (debugOverride.isForceEnabled()) {
            enabled = true;
        }
        return enabled;
    }

    static ExperimentIdFilter setUserFilter(EventCaptureFilter filter, ExperimentIdFilter userFilter) {
        filter.userFilter = userFilter;
        return userFilter;
    }

    static ConditionFilter setRolloutPolicy(EventCaptureFilter filter, ConditionFilter rolloutPolicy) {
        filter.rolloutPolicy = rolloutPolicy;
        return rolloutPolicy;
    }

    static EventFilter setDebugOverride(EventCaptureFilter filter, EventFilter debugOverride) {
        filter.debugOverride = debugOverride;
        return debugOverride;
    }
}
