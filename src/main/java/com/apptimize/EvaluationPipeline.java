package com.apptimize;

/** {@link PipelineVisitor} under the name {@link MetadataEvaluator} uses; {@link #add} is its addFilter. */
class EvaluationPipeline extends PipelineVisitor {
    EvaluationPipeline(String appKey, String sessionId, NodeVisitor visitors) {
        super(appKey, sessionId, visitors);
    }

    EvaluationPipeline add(NodeVisitor filter) {
        addFilter(filter);
        return this;
    }
}
