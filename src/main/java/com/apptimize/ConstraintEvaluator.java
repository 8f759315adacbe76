package com.apptimize;

/** {@link ValueCollector} under the name {@link EventProcessor} uses, with its setters under that file's names. */
class ConstraintEvaluator extends ValueCollector {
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
