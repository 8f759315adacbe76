/*
 * Pairs a property key with the value to set on the matched view and adds both to the JSON that
 * Item builds for the event.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new value for one property of the matched view.
 */
public class Attribute extends Item {
    private final String key;
    private final Object value;

    public Attribute(JSONObject event, String key, Object value) {
        super(event);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null value is written as JSONObject.NULL, because org.json drops a key that is put
        // with a plain null, and the key must stay in the output.
        return super.toJson().put(KEY_NAME, key).put(KEY_VALUE, value == null ? JSONObject.NULL : value);
    }
}
