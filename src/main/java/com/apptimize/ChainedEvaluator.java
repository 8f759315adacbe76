package com.apptimize;

/** {@link VisitorPair} under the name {@link MetadataEvaluator} uses. */
class ChainedEvaluator extends VisitorPair {
    ChainedEvaluator(NodeVisitor first, NodeVisitor second) {
        super(first, second);
    }
}
