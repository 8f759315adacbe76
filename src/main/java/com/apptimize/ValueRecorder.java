package com.apptimize;

/** {@link BucketSplitFilter} under the name {@link MetadataEvaluator} uses; {@link #setOwner} is its setPipeline. */
class ValueRecorder extends BucketSplitFilter {
    void setOwner(PipelineVisitor pipeline) {
        setPipeline(this, pipeline);
    }
}
