/*
 * Either constructor copies the default and variable name from its owner. run writes the value it
 * looks up into the shared AtomicInteger, which the caller reads once the task has run.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

// Runs on the SDK thread for IntValueFetcher and IntVariableValue: reads the int variable, or leaves the default in place.
class IntValueTask extends SdkTask {
    private final int defaultValue;
    private final String varName;
    private final AtomicInteger result;

    IntValueTask(IntValueFetcher owner, AtomicInteger result) {
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    IntValueTask(IntVariableValue owner, AtomicInteger result) {
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        // With no session the result is left untouched and keeps whatever the caller stored
        // before.
        if (session == null) {
            return;
        }
        Object value = session.getVariableValue(new ApptimizeVar<Integer>(varName, ApptimizeVar.INT, null, defaultValue));
        // A non-numeric value also leaves the result untouched; a long or double is narrowed by
        // intValue, e.g. 2.9 gives 2.
        if (value instanceof Number) {
            result.set(((Number) value).intValue());
        }
    }
}
