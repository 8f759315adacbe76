package com.apptimize;

import org.json.JSONException;

/**
 * Converts a property's value between its stored (JSON) form S and the form T the view takes.
 */
public interface Converter<S, T> {
    S toSource(T value) throws JSONException, ViewPropertyException;

    T toTarget(S value) throws JSONException, ViewPropertyException;

    Class<S> getSourceType();

    Class<T> getTargetType();
}
