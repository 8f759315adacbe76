package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A variable value of a collection type; nestedType is the type of its elements. */
public class StringExperimentValue extends ExperimentValue {
    private final String nestedType;

    StringExperimentValue(String name, String type, String nestedType, Object value, boolean usesDefaultValue) {
        super(name, type, value, usesDefaultValue);
        this.nestedType = nestedType;
    }

    public String getNestedType() {
        return nestedType;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(NESTED_TYPE, nestedType == null ? JSONObject.NULL : nestedType);
        return json;
    }
}
