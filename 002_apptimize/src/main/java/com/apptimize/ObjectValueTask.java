package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for ObjectValueFetcher and ObjectVariableValue: reads the declared variable, or leaves the default in place.
class ObjectValueTask extends Task2 {
    private final ApptimizeVar apptimizeVar;
    private final AtomicReference<Object> result;

    ObjectValueTask(ObjectValueFetcher owner, AtomicReference<Object> result) {
        this.apptimizeVar = owner.apptimizeVar;
        this.result = result;
    }

    ObjectValueTask(ObjectVariableValue owner, AtomicReference<Object> result) {
        this.apptimizeVar = owner.apptimizeVar;
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager2 session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getVariableValue(apptimizeVar));
    }
}
