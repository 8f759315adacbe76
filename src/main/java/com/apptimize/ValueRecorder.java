package com.apptimize;

/** {@link EventFilter} under the name {@link EventProcessor} uses; {@link #setOwner} is its setPipeline. */
class ValueRecorder extends EventFilter {
    void setOwner(PipelineVisitor pipeline) {
        setPipeline(this, pipeline);
    }
}
