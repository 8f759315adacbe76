/*
 * Turns a visitor that answers one node at a time into a depth-first walk. Each node goes to the
 * wrapped visitor first, and only if it answers true are the node's children visited, in
 * getChildren order. Test variants descend into their items instead of their children, and items
 * are leaves. Each method returns the wrapped visitor's answer for its own node and ignores the
 * answers from below.
 */
package com.apptimize;

/**
 * Walks the whole tree below a node: hands each node to the wrapped visitor and goes on below every node the
 * visitor answers true for.
 */
class CollectingVisitorWrapper implements NodeVisitor {
    private final NodeVisitor visitor;

    CollectingVisitorWrapper(NodeVisitor visitor) {
        this.visitor = visitor;
    }

    /**
     * Example: if the visitor rejects a bucket, none of its targeted experiments is visited and
     * the bucket's accept returns false.
     */
    private boolean below(boolean goOn, TreeNode node) {
        if (!goOn) {
            return false;
        }
        for (TreeNode child : node.getChildren()) {
            child.accept(this);
        }
        return true;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return below(visitor.accept(experimentConfig), experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return below(visitor.accept(bucket), bucket);
    }

    @Override
    public boolean accept(Trigger trigger) {
        return below(visitor.accept(trigger), trigger);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return below(visitor.accept(targetedExperiment), targetedExperiment);
    }

    @Override
    public boolean accept(TestVariant variant) {
        if (!visitor.accept(variant)) {
            return false;
        }
        for (VariantItem item : variant.getItems()) {
            accept(item);
        }
        return true;
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return visitor.accept(messageFormatter);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return below(visitor.accept(serviceSpec), serviceSpec);
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return below(visitor.accept(gate), gate);
    }
}
