package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the whole tree below a node: hands each node first to the filters, in the order they were added, so
 * that they note what holds for it, then to the wrapped visitor, and goes on below the node while all answer true.
 */
class FilteringVisitor extends CollectingVisitorWrapper {

    private final List<NodeVisitor> filters;

    public FilteringVisitor(NodeVisitor visitor) {
        this(visitor, new ArrayList<NodeVisitor>());
    }

    private FilteringVisitor(NodeVisitor visitor, List<NodeVisitor> filters) {
        super(new Chain(filters, visitor));
        this.filters = filters;
    }

    public FilteringVisitor addFilter(NodeVisitor filter) {
        filters.add(filter);
        return this;
    }

    private static final class Chain implements NodeVisitor {
        private final List<NodeVisitor> filters;
        private final NodeVisitor visitor;

        Chain(List<NodeVisitor> filters, NodeVisitor visitor) {
            this.filters = filters;
            this.visitor = visitor;
        }

        private boolean filtered(TreeNode node) {
            boolean goOn = true;
            for (NodeVisitor filter : filters) {
                goOn &= node.accept(filter);
            }
            return goOn;
        }

        @Override
        public boolean accept(ExperimentConfig experimentConfig) {
            return filtered(experimentConfig) & visitor.accept(experimentConfig);
        }

        @Override
        public boolean accept(Bucket bucket) {
            return filtered(bucket) & visitor.accept(bucket);
        }

        @Override
        public boolean accept(Trigger trigger) {
            return filtered(trigger) & visitor.accept(trigger);
        }

        @Override
        public boolean accept(TargetedExperiment targetedExperiment) {
            return filtered(targetedExperiment) & visitor.accept(targetedExperiment);
        }

        @Override
        public boolean accept(TestVariant variant) {
            return filtered(variant) & visitor.accept(variant);
        }

        @Override
        public boolean accept(MessageFormatter messageFormatter) {
            boolean goOn = true;
            for (NodeVisitor filter : filters) {
                goOn &= filter.accept(messageFormatter);
            }
            return goOn & visitor.accept(messageFormatter);
        }

        @Override
        public boolean accept(ServiceSpec serviceSpec) {
            return filtered(serviceSpec) & visitor.accept(serviceSpec);
        }

        @Override
        public boolean accept(Gate gate) {
            return filtered(gate) & visitor.accept(gate);
        }
    }
}
