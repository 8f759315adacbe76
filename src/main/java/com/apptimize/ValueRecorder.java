package com.apptimize;

/** {@link BucketSplitFilter} as {@link MetadataEvaluator} builds it, with an instance setter for its pipeline. */
class ValueRecorder extends BucketSplitFilter {
    void setPipeline(PipelineVisitor pipeline) {
        setPipeline(this, pipeline);
    }
}
