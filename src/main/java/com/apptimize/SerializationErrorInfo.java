package com.apptimize;

/**
 * The detail reported when a variable could not be written out: which variable, and why.
 */
class SerializationErrorInfo {
    final PersistedVariableStore store;
    final VariableEntry<?> entry;
    final Exception cause;

    SerializationErrorInfo(PersistedVariableStore store, VariableEntry<?> entry, Exception cause) {
        this.store = store;
        this.entry = entry;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return VariableEntry.getVariable(entry).getName() + ": " + cause;
    }
}
