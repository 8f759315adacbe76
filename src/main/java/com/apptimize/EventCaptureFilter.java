package com.apptimize;

/**
 * The gate of {@link SnapshotManager}'s pipeline: whether the rule node being walked applies to the user. A node
 * applies when all of its conditions hold (a targeted experiment also needs to pass the forced variants), or when one
 * of its activate conditions holds.
 */
class EventCaptureFilter extends ClassValueResolver<Source, Boolean> {
    private ConditionVerdict rolloutPolicy;
    private UserFilter userFilter;
    private BucketDecision debugOverride;

    public EventCaptureFilter() {
        super(Source.class, true);
    }

    @Override
    protected Boolean isEnabledFor(Source source) {
        if (debugOverride.isSet() && source instanceof ExperimentConfig) {
            return debugOverride.getValue();
        }

        boolean enabled = getDefaultValue();
        enabled = rolloutPolicy.isAllowed() && enabled;


        if (source instanceof TargetedExperiment) {
            enabled = userFilter.isEnabled() && enabled;
        }

        if (rolloutPolicy.isForced()) {
            enabled = true;
        }

        if (debugOverride.isForceEnabled()) {
            enabled = true;
        }
        return enabled;
    }

    // The setters MetadataEvaluator wires the filter with
    void setBucketDecision(BucketDecision debugOverride) {
        setDebugOverride(this, debugOverride);
    }

    void setConditionVerdict(ConditionVerdict rolloutPolicy) {
        setRolloutPolicy(this, rolloutPolicy);
    }

    void setUserFilter(UserFilter userFilter) {
        setUserFilter(this, userFilter);
    }

    static UserFilter setUserFilter(EventCaptureFilter filter, UserFilter userFilter) {
        filter.userFilter = userFilter;
        return userFilter;
    }

    static ConditionVerdict setRolloutPolicy(EventCaptureFilter filter, ConditionVerdict rolloutPolicy) {
        filter.rolloutPolicy = rolloutPolicy;
        return rolloutPolicy;
    }

    static BucketDecision setDebugOverride(EventCaptureFilter filter, BucketDecision debugOverride) {
        filter.debugOverride = debugOverride;
        return debugOverride;
    }
}
