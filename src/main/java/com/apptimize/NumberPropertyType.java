package com.apptimize;

import org.json.JSONObject;

/**
 * A number property whose allowed values are the values of a name → number table.
 */
public class NumberPropertyType extends PropertyType<Number> {
    private final JSONObject numberType;

    public NumberPropertyType(String typeName, JSONObject numberType) {
        super(typeName, Number.class);
        this.numberType = numberType;
    }

    public JSONObject getNumberType() {
        return numberType;
    }
}
