/*
 * Fills an AtomicReference that the caller reads once the task has run. The name and default are
 * taken from whichever getter built the task.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for StringVariableGetter and DeferredVariableFetcher: reads the string variable, or leaves the default in place.
class StringVariableLookup extends SdkTask {
    private final String defaultValue;
    private final String varName;
    private final AtomicReference<String> result;

    StringVariableLookup(StringVariableGetter owner, AtomicReference<String> result) {
        // Copied when the task is built, so later changes on the owner are not seen by run.
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    StringVariableLookup(DeferredVariableFetcher owner, AtomicReference<String> result) {
        this.defaultValue = owner.defaultValue;
        this.varName = owner.varName;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeSession session = Apptimize.session;
        // With no session, the reference keeps whatever the caller put in it.
        if (session == null) {
            return;
        }
        Object value = session.getVariableValue(new ApptimizeVar<String>(varName, ApptimizeVar.STRING, null, defaultValue));
        // A non-string value is turned into text with toString, and a null result stays null.
        result.set(value == null ? null : value.toString());
    }
}
