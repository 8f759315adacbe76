package com.apptimize;

import org.json.JSONException;

/**
 * Reads a stored variable's value back from its stored string.
 */
interface ValueParser<T> {
    T parse(String data) throws JSONException;
}
