package com.apptimize;

import org.json.JSONException;

/**
 * A value that a {@link PersistedVariableStore} saves under its name and loads back.
 */
interface StoredVariable<T> {
    String getName();

    boolean isRemoved();

    T getValue() throws JSONException;

    void setValue(T value);
}
