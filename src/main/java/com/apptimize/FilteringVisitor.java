package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Walks the whole tree below a node: hands each node first to the filters, in the order they were added, so
 * that they note what holds for it, then, when all of them let it through, to the wrapped visitor, and goes on
 * below the node while the visitor answers true. Before each node below, the filters are handed the node again, so
 * that what they note is the state of the node's own ancestors and not of the sibling walked just before.
 */
class FilteringVisitor implements NodeVisitor {

    private final NodeVisitor visitor;
    private final List<NodeVisitor> filters = new ArrayList<NodeVisitor>();

    public FilteringVisitor(NodeVisitor visitor) {
        this.visitor = visitor;
    }

    public FilteringVisitor addFilter(NodeVisitor filter) {
        filters.add(filter);
        return this;
    }

    private boolean filtered(TreeNode node) {
        boolean goOn = true;
        for (NodeVisitor filter : filters) {
            goOn &= node.accept(filter);
        }
        return goOn;
    }

    private boolean walk(TreeNode node, List<? extends TreeNode> below) {
        if (!filtered(node) || !node.accept(visitor)) {
            return false;
        }
        boolean first = true;
        for (TreeNode child : below) {
            if (!first) {
                filtered(node);
            }
            first = false;
            child.accept(this);
        }
        return true;
    }

    @Override
    public boolean accept(ExperimentConfig experimentConfig) {
        return walk(experimentConfig, experimentConfig.getChildren());
    }

    @Override
    public boolean accept(Bucket bucket) {
        return walk(bucket, bucket.getChildren());
    }

    @Override
    public boolean accept(Trigger trigger) {
        return walk(trigger, trigger.getChildren());
    }

    @Override
    public boolean accept(TargetedExperiment targetedExperiment) {
        return walk(targetedExperiment, targetedExperiment.getChildren());
    }

    @Override
    public boolean accept(TestVariant variant) {
        return walk(variant, variant.getItems());
    }

    @Override
    public boolean accept(VariantItem messageFormatter) {
        return walk(messageFormatter, Collections.<TreeNode>emptyList());
    }

    @Override
    public boolean accept(ServiceSpec serviceSpec) {
        return walk(serviceSpec, serviceSpec.getChildren());
    }

    @Override
    public boolean accept(VariantSpec gate) {
        return walk(gate, gate.getChildren());
    }
}
