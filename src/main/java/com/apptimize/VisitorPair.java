/*
 * Every node kind is handled with the same short-circuit &&, so the order of the two visitors
 * matters: the second sees only the nodes the first accepts, and any side effects of the second
 * happen only on those nodes. For example, if the first returns false for a Bucket, the second
 * never sees that bucket and the pair returns false.
 */
package com.apptimize;

/**
 * Hands each node to two visitors: to the second only when the first answers true; goes on below it while both
 * answer true.
 */
class VisitorPair implements NodeVisitor {

    private final NodeVisitor first;
    private final NodeVisitor second;

    public VisitorPair(NodeVisitor first, NodeVisitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        // Returns true only when both visitors return true. The per-kind methods below repeat this
        // rule unchanged.
        return first.accept(experimentConfig) && second.accept(experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return first.accept(bucket) && second.accept(bucket);
    }

    @Override
    public boolean accept(Trigger trigger) {
        return first.accept(trigger) && second.accept(trigger);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return first.accept(targetedExperiment) && second.accept(targetedExperiment);
    }

    @Override
    public boolean accept(TestVariant variant) {
        return first.accept(variant) && second.accept(variant);
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return first.accept(messageFormatter) && second.accept(messageFormatter);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return first.accept(serviceSpec) && second.accept(serviceSpec);
    }

    /**
     * VariantSpec is covered too, so a pair can take part in walks that go through variant specs.
     */
    @Override
    public boolean accept(VariantSpec gate) {
        return first.accept(gate) && second.accept(gate);
    }
}
