package com.apptimize;

/** The filtered walk {@link MetadataEvaluator} records variants with (an {@link ExperimentVisitor}). */
class VisitorPipeline extends ExperimentVisitor {
    VisitorPipeline(NodeVisitor visitor) {
        super(visitor);
    }
}
