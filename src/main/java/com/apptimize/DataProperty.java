/*
 * Base for properties evaluated against an EvalContext: subclasses supply the value, JSON form and
 * clearing, and matches stays false unless overridden.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DataProperty {
    private DataProperty() {
    }

    public boolean matches(EvalContext context) {
        return false;
    }

    public abstract Object getValue(EvalContext context);

    public abstract void writeTo(JSONObject json) throws JSONException;

    public abstract void clear();

    DataProperty(EmptyHolder marker) {
        this();
    }
}
