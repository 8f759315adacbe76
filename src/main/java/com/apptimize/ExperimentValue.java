/*
 * Holds one named value a variant sets, with its type, the value itself and a flag to keep the
 * app's default, and writes them back to JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value a variant sets, found under its key (name); usesDefaultValue tells to keep the app's default. */
public class ExperimentValue extends VariantItem {
    private final String name;
    private final String type;
    private final Object value;
    private final boolean usesDefaultValue;

    ExperimentValue(String name, String type, Object value, boolean usesDefaultValue) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.usesDefaultValue = usesDefaultValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean usesDefaultValue() {
        return usesDefaultValue;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // KIND takes the runtime class's simple name, so a subclass is labelled with its own name
        // rather than ExperimentValue.
        json.put(KIND, getClass().getSimpleName());
        json.put(NAME, name);
        // org.json removes a key put with a null value, so a null type or value is written as
        // JSONObject.NULL to keep both keys in the output.
        json.put(TYPE, type == null ? JSONObject.NULL : type);
        json.put(VALUE, value == null ? JSONObject.NULL : value);
        json.put(USES_DEFAULT, usesDefaultValue);
        return json;
    }
}
