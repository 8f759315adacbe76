package com.apptimize;

/**
 * A variable registered with a {@link PersistedVariableStore}, with the parser that reads it back.
 */
final class VariableEntry<T> {
    private ValueParser<T> parser;
    private StoredVariable<T> variable;

    VariableEntry(Object unused) {
    }

    static <T> void setParser(VariableEntry<T> entry, ValueParser<T> parser) {
        entry.parser = parser;
    }

    static <T> void setVariable(VariableEntry<T> entry, StoredVariable<T> variable) {
        entry.variable = variable;
    }

    static <T> ValueParser<T> getParser(VariableEntry<T> entry) {
        return entry.parser;
    }

    static <T> StoredVariable<T> getVariable(VariableEntry<T> entry) {
        return entry.variable;
    }
}
