package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for StringVariableValue: the customer user id, as CurrentStringLookup reads it.
class StringValueCommand extends CurrentStringLookup {
    StringValueCommand(StringVariableValue owner, AtomicReference<String> result) {
        super(result);
    }
}
