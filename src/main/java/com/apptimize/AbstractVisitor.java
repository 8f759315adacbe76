/*
 * Funnels every typed accept overload into the single abstract handle(TreeNode), so a subclass
 * reacts to all node kinds in one place. Each overload passes its argument straight through and
 * returns handle's boolean unchanged.
 */
package com.apptimize;

abstract public class AbstractVisitor implements NodeVisitor {

    abstract public boolean handle(TreeNode node);

    @Override
    public boolean accept(ExperimentConfig experiment) {
        return handle(experiment);
    }

    @Override
    public boolean accept(Bucket tab) {
        return handle(tab);
    }

    @Override
    public boolean accept(Trigger page) {
        return handle(page);
    }

    @Override
    public boolean accept(TargetedExperiment exp) {
        return handle(exp);
    }

    @Override
    public boolean accept(TestVariant conjunction) {
        return handle(conjunction);
    }

    @Override
    public boolean accept(VariantItem index) {
        return handle(index);
    }

    @Override
    public boolean accept(ServiceSpec spec) {
        return handle(spec);
    }

    @Override
    public boolean accept(VariantSpec predicate) {
        return handle(predicate);
    }
}
