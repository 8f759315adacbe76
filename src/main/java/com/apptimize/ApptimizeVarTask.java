package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for ApptimizeVarFetcher: declares the variable; the one registered before with the same key and default is handed back.
class ApptimizeVarTask extends SdkTask {
    private final ApptimizeVar apptimizeVar;
    private final AtomicReference<ApptimizeVar> result;

    ApptimizeVarTask(ApptimizeVarFetcher owner, AtomicReference<ApptimizeVar> result) {
        this.apptimizeVar = owner.apptimizeVar;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(VariableRegistry.internVariable(apptimizeVar));
    }
}
