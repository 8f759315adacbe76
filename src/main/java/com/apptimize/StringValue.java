/*
 * A Rule step carrying one string. toJson tags it with the string type, and toString returns the
 * bare value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A hash step that feeds a fixed string.
 */
public class StringValue extends Rule {
    private final String value;

    StringValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_TYPE, TYPE_STRING);
        json.put(KEY_VALUE, value);
        return json;
    }

    @Override
    public String toString() {
        return value;
    }
}
