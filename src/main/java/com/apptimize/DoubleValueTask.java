/*
 * Copies the default and the variable name from either owner; on run it asks the session for the
 * double variable and stores any number it gets in the shared reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for DoubleValueFetcher and DoubleVariableValue: reads the double variable, or leaves the default in place.
class DoubleValueTask extends SdkTask {
    private final double defaultValue;
    private final String varName;
    private final AtomicReference<Double> result;

    DoubleValueTask(DoubleValueFetcher owner, AtomicReference<Double> result) {
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    DoubleValueTask(DoubleVariableValue owner, AtomicReference<Double> result) {
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        // Before setup there is no session, and the reference keeps what the caller put in it.
        if (session == null) {
            return;
        }
        Object value = session.getVariableValue(new ApptimizeVar<Double>(varName, ApptimizeVar.DOUBLE, null, defaultValue));
        // Null or a non-number leaves the reference alone; a Number is converted by doubleValue,
        // so an Integer 3 becomes 3.0.
        if (value instanceof Number) {
            result.set(((Number) value).doubleValue());
        }
    }
}
