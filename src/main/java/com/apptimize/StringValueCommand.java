package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

// Runs on the SDK thread for StringVariableValue: the customer user id, as CustomerUserIdLookup reads it.
class StringValueCommand extends CustomerUserIdLookup {
    StringValueCommand(StringVariableValue owner, AtomicReference<String> result) {
        super(result);
    }
}
