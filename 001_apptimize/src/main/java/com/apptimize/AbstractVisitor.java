package com.apptimize;

abstract public class AbstractVisitor implements NodeVisitor {

    abstract public boolean handle(TreeNode node);

    @Override
    public boolean visit(ExperimentConfig experiment) {
        return handle(experiment);
    }

    @Override
    public boolean visit(TabNode tab) {
        return handle(tab);
    }

    @Override
    public boolean visit(PageNode page) {
        return handle(page);
    }

    @Override
    public boolean visit(TargetedExperiment exp) {
        return handle(exp);
    }

    @Override
    public boolean visit(ConjunctionNode conjunction) {
        return handle(conjunction);
    }

    @Override
    public boolean visit(MessageFormatter index) {
        return handle(index);
    }

    @Override
    public boolean visit(ServiceSpec spec) {
        return handle(spec);
    }

    @Override
    public boolean visit(PredicateNode predicate) {
        return handle(predicate);
    }
}
