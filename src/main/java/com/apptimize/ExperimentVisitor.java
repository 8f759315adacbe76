package com.apptimize;

/** {@link FilteringVisitor} under the name {@link MetadataEvaluator} uses; {@link #add} is its addFilter. */
class ExperimentVisitor extends FilteringVisitor {
    ExperimentVisitor(NodeVisitor visitor) {
        super(visitor);
    }

    ExperimentVisitor add(NodeVisitor filter) {
        addFilter(filter);
        return this;
    }
}
