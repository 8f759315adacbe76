package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for StringVariableValue: the customer user id the app set (null before setup).
class StringValueCommand extends Task2 {
    private final AtomicReference<String> result;

    StringValueCommand(StringVariableValue owner, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        ExperimentManager2 session = Apptimize.session;
        if (session == null) {
            return;
        }
        result.set(session.getAlternateIdentifier());
    }
}
