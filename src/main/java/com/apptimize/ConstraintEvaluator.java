package com.apptimize;

/** {@link GatingVisitor} under the name {@link MetadataEvaluator} uses, with its setters under that file's names. */
class ConstraintEvaluator extends GatingVisitor {
    ConstraintEvaluator(NodeVisitor next) {
        super(next);
    }

    void setOwner(ConditionFilter conditionFilter) {
        setConditionFilter(this, conditionFilter);
    }

    void setPreviousTransformer(ExperimentIdFilter idFilter) {
        setIdFilter(this, idFilter);
    }

    void setNextTransformer(EventCaptureFilter gateFilter) {
        setGateFilter(this, gateFilter);
    }
}
