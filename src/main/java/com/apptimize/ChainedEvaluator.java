package com.apptimize;

/** {@link VisitorPair} under the name {@link EventProcessor} uses. */
class ChainedEvaluator extends VisitorPair {
    ChainedEvaluator(NodeVisitor first, NodeVisitor second) {
        super(first, second);
    }
}
