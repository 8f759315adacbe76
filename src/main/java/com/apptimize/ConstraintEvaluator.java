package com.apptimize;

/** {@link GatingVisitor} as {@link MetadataEvaluator} builds it, with instance setters for its filters. */
class ConstraintEvaluator extends GatingVisitor {
    ConstraintEvaluator(NodeVisitor next) {
        super(next);
    }

    void setConditionFilter(ConditionFilter conditionFilter) {
        setConditionFilter(this, conditionFilter);
    }

    void setIdFilter(ExperimentIdFilter idFilter) {
        setIdFilter(this, idFilter);
    }

    void setGateFilter(EventCaptureFilter gateFilter) {
        setGateFilter(this, gateFilter);
    }
}
