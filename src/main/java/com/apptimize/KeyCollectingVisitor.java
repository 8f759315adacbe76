package com.apptimize;

/** The filtered walk {@link MetadataEvaluator} collects variant keys with (an {@link ExperimentVisitor}). */
class KeyCollectingVisitor extends ExperimentVisitor {
    KeyCollectingVisitor(KeyCollector collector) {
        super(collector);
    }
}
