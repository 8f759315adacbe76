package com.apptimize;

/** {@link ConditionFilter} under the name {@link MetadataEvaluator} uses. */
class ValueDeriver extends ConditionFilter {
    ValueDeriver(EvalContext context) {
        super(context);
    }
}
