package com.apptimize;

/** {@link ConditionFilter} under the name {@link EventProcessor} uses. */
class ValueDeriver extends ConditionFilter {
    ValueDeriver(EvalContext context) {
        super(context);
    }
}
