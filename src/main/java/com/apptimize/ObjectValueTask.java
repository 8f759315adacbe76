package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for ObjectValueFetcher and ObjectVariableValue: reads the declared variable, or leaves the default in place.
class ObjectValueTask extends SdkTask {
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
        ApptimizeSession session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getVariableValue(apptimizeVar));
    }
}
