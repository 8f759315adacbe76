package com.apptimize;

/** {@link FilteringVisitor} under the name {@link EventProcessor} uses; {@link #add} is its addFilter. */
class ExperimentVisitor extends FilteringVisitor {
    ExperimentVisitor(NodeVisitor visitor) {
        super(visitor);
    }

    ExperimentVisitor add(NodeVisitor filter) {
        addFilter(filter);
        return this;
    }
}
