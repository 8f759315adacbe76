/*
 * Runs a depth-first search. Each node kind first offers the node itself to the wrapped visitor,
 * then offers its children in getChildren order, and it returns at the first true. Children are
 * visited with this wrapper, so the search recurses down through specs and variants to their
 * items. A TestVariant descends through its items, not through getChildren, and a VariantItem is a
 * leaf.
 */
package com.apptimize;

/**
 * Walks the tree below a node for a search: hands each node to the wrapped visitor and stops at the first node
 * it answers true for. Returns whether such a node was found.
 */
class VisitorWrapper implements NodeVisitor {
    private final NodeVisitor visitor;

    VisitorWrapper(NodeVisitor visitor) {
        this.visitor = visitor;
    }

    private boolean below(TreeNode node) {
        for (TreeNode child : node.getChildren()) {
            // Passing this wrapper, not the wrapped visitor, keeps the search recursive. The
            // child's accept picks the overload for its own kind.
            if (child.accept(this)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return visitor.accept(experimentConfig) || below(experimentConfig);
    }

    @Override
    public boolean accept(Bucket bucket) {
        return visitor.accept(bucket) || below(bucket);
    }

    @Override
    public boolean accept(Trigger trigger) {
        return visitor.accept(trigger) || below(trigger);
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return visitor.accept(targetedExperiment) || below(targetedExperiment);
    }

    @Override
    public boolean accept(TestVariant variant) {
        if (visitor.accept(variant)) {
            return true;
        }
        for (VariantItem item : variant.getItems()) {
            // This calls the wrapper's own VariantItem overload, which asks only the visitor, so
            // the search stops at items.
            if (accept(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return visitor.accept(messageFormatter);
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return visitor.accept(serviceSpec) || below(serviceSpec);
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return visitor.accept(gate) || below(gate);
    }
}
