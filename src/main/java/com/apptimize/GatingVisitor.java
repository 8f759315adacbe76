package com.apptimize;

/**
 * The first visitor of {@link SnapshotManager}'s pipeline: decides which nodes the sinks behind it are handed and
 * whether the walk goes on below them. A rule node goes on when its gate lets it (see {@link EventCaptureFilter}); a
 * variant when it passes the forced variants (see {@link ExperimentIdFilter}), or its rule node was activated.
 */
class GatingVisitor extends AcceptAllVisitor {

    private final NodeVisitor next;
    private ConditionFilter conditionFilter;
    private ExperimentIdFilter idFilter;
    private EventCaptureFilter gateFilter;

    /**
     * @param next a visitor whose answer must hold as well, or null
     */
    public GatingVisitor(NodeVisitor next) {
        this.next = next;
    }

    private boolean gated(TreeNode node) {
        return gateFilter.isEnabled() && chained(node);
    }

    private boolean chained(TreeNode node) {
        return next == null || node.accept(next);
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return gated(experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return gated(bucket);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return gated(targetedExperiment);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return gated(serviceSpec);
    }

    @Override
    public boolean accept(TestVariant variant) {
        return (idFilter.isEnabled() || conditionFilter.isActive()) && chained(variant);
    }

    @Override
    public boolean accept(Trigger trigger) {
        return chained(trigger);
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return chained(messageFormatter);
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return chained(gate);
    }

    static ConditionFilter setConditionFilter(GatingVisitor collector, ConditionFilter conditionFilter) {
        collector.conditionFilter = conditionFilter;
        return conditionFilter;
    }

    static ExperimentIdFilter setIdFilter(GatingVisitor collector, ExperimentIdFilter idFilter) {
        collector.idFilter = idFilter;
        return idFilter;
    }

    static EventCaptureFilter setGateFilter(GatingVisitor collector, EventCaptureFilter gateFilter) {
        collector.gateFilter = gateFilter;
        return gateFilter;
    }
}
